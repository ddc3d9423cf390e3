package net.selvotro.feather;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.selvotro.feather.mixin.core.KeyMappingAccessor;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Records a key combination from the web UI and answers with the hotkey or with the name of the
 * control that already uses it.
 */
@Singleton
public class KeyRecorder implements MessageHandler<IgnoreConflictsRequest, Hotkey, CallbackMessage> {
    private final ModuleRegistry2 moduleHolder;
    private final ScreenHolder2 webUi;

    @Inject
    KeyRecorder(ModuleRegistry2 moduleHolder, ScreenHolder2 webUi) {
        this.moduleHolder = moduleHolder;
        this.webUi = webUi;
    }

    /**
     * The answer comes later. The callback is registered on the screen and calls exactly one of
     * success or failure once keys are recorded.
     */
    @Override
    public void handle(IgnoreConflictsRequest message, Consumer<Hotkey> success, Consumer<CallbackMessage> failure) throws Exception {
        webUi.getOrCreateScreen().setKeyCombinationCallback(keys -> {
            Recorded recorded = buildRecorded(keys, message.getIgnoreConflicts());

            if (recorded.getConflict() != null) {
                failure.accept(new CallbackMessage(recorded.getConflict()));
            } else {
                success.accept(recorded.getResponse());
            }
        });
    }

    /**
     * Returns a Recorded holding either a hotkey or a conflict name, never both. The reply uses
     * common key codes, while conflicts are looked up with the combo built from the raw keys.
     */
    public Recorded buildRecorded(int[] keys, boolean ignoreConflicts) {
        int[] commonKeys = Arrays.stream(keys)
                .mapToObj(KeyCodeMappings::fromKeyCode)
                .mapToInt(KeyCodeMapping::getCommonKeyCode)
                .toArray();

        // 27 is the escape key, which clears the binding
        if (Arrays.stream(commonKeys).anyMatch(key -> key == 27)) {
            // Escape anywhere in the combo takes precedence over conflict checks and yields an
            // empty hotkey named "None".
            return new Recorded(new Hotkey(new int[0], "None"), null);
        }

        KeyCombo keyBind = new KeyCombo(keys);
        // With ignoreConflicts true, the lookup is skipped entirely.
        String conflict = ignoreConflicts ? null : findConflict(keyBind.getKeys());
        if (conflict != null) {
            return new Recorded(null, conflict);
        }

        return new Recorded(new Hotkey(commonKeys, keyBind.getName()), null);
    }

    /**
     * Searches for a binding that uses the given keys.
     *
     * @param keys the keys to be searched for
     * @return the name of the control if the keys are already bound or {@code null} if no conflict was found
     */
    @Nullable
    public String findConflict(int[] keys) {
        // Game mappings are checked first, so when both match, the game control's name is
        // returned.
        String mcConflict = findGameConflict(keys);
        if (mcConflict != null) {
            return mcConflict;
        }

        return findBindConflict(keys);
    }

    /**
     * Checks the game's own key mappings for the given keys.
     *
     * @param keys the keys to be searched for
     * @return the name of the control if the keys are already bound or {@code null} if no conflict was found
     */
    @Nullable
    private String findGameConflict(int[] keys) {
        for (class_304 entry : GameOptionsWrapper.getInstance().getKeyBindings()) {
            // The emote wheel mapping and entries whose method_1423() is field_63465 are never
            // reported as conflicts.
            if (entry == KeyBindingFilter.getEmoteWheelMapping() || entry.method_1423() == class_304.class_11900.field_63465) {
                continue;
            }

            boolean mouse = ((KeyMappingAccessor) entry).getKey().method_1442() == class_3675.class_307.field_1672;
            // Mouse mappings are shifted by 100001 before comparing. For example, mouse code 1
            // compares as 100002, while keyboard code 65 stays 65.
            int entryCommonKey = MinecraftAccess.getKeyCode(entry) + (mouse ? 100001 : 0);
            // Matches only when every key equals this single code, so a combo of two different
            // keys never matches. An empty array matches the first entry not skipped, since
            // allMatch is true on an empty stream.
            if (Arrays.stream(keys).allMatch(key -> key == entryCommonKey)) {
                return TextUtils.translatable(entry.method_1431()).getString();
            }
        }

        return null;
    }

    /**
     * Checks for conflicts in keys assigned by enabled modules.
     *
     * @param keys the keys to be searched for
     * @return the name of the control if the keys are already bound or {@code null} if no conflict was found
     */
    @Nullable
    private String findBindConflict(int[] keys) {
        Map<KeyCombo, String> binds = collectKeyBinds();
        for (Map.Entry<KeyCombo, String> entry : binds.entrySet()) {
            KeyCombo keyBind = entry.getKey();
            String name = entry.getValue();

            // Exact array equality: same length, same keys, same order.
            if (Arrays.equals(keyBind.getKeys(), keys)) {
                return name;
            }
        }

        return null;
    }

    /**
     * Collects the enabled modules' key bind settings and associates each setting with the module that it belongs to.
     *
     * @return a map of used key binds to their display names
     */
    @NotNull
    private Map<KeyCombo, String> collectKeyBinds() {
        Map<KeyCombo, String> keyBinds = new HashMap<>();

        // Disabled modules are left out, so their binds never count as conflicts.
        for (ModBase<?> gui : moduleHolder.getAll()) {
            if (!gui.isEnabled3()) {
                continue;
            }

            ModuleConfig config = gui.getConfig();
            // getDeclaredFields sees only fields declared on the config class itself, not
            // inherited ones, and only fields typed exactly KeyCombo count.
            for (Field field : config.getClass().getDeclaredFields()) {
                if (field.getType() != KeyCombo.class) {
                    continue;
                }

                SettingInfo value = field.getDeclaredAnnotation(SettingInfo.class);
                KeyCombo keyBind;
                try {
                    keyBind = (KeyCombo) field.get(config);
                } catch (IllegalAccessException e) {
                    // An access failure is rethrown unchecked and aborts the whole search.
                    throw new IllegalStateException(e);
                }

                // The label is "<module>: <setting>", both translated. A combo equal to one
                // already collected replaces the earlier label.
                keyBinds.put(keyBind, TextUtils.translate(gui.getFeatherHandler().secondaryType().translationKey()) + ": " + TextUtils.translate(value.translationKey()));
            }
        }

        return keyBinds;
    }

    /**
     * Result of buildRecorded. Equality and hash cover both fields.
     */
    public static final class Recorded {
        @Nullable
        private final Hotkey response;
        @Nullable
        private final String conflict;

        public Recorded(@Nullable Hotkey response, @Nullable String conflict) {
            this.response = response;
            this.conflict = conflict;
        }

        @Nullable
        public Hotkey getResponse() {
            return this.response;
        }

        @Nullable
        public String getConflict() {
            return this.conflict;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof Recorded)) {
                return false;
            }
            final Recorded other = (Recorded) o;
            final Object this$response = this.getResponse();
            final Object other$response = other.getResponse();
            if (this$response == null ? other$response != null : !this$response.equals(other$response)) {
                return false;
            }
            final Object this$conflict = this.getConflict();
            final Object other$conflict = other.getConflict();
            if (this$conflict == null ? other$conflict != null : !this$conflict.equals(other$conflict)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            final Object $response = this.getResponse();
            result = result * PRIME + ($response == null ? 43 : $response.hashCode());
            final Object $conflict = this.getConflict();
            result = result * PRIME + ($conflict == null ? 43 : $conflict.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "RecordKeysListener.Recorded(response=" + this.getResponse() + ", conflict=" + this.getConflict() + ")";
        }
    }

    public interface KeysCallback {
        void respond(int[] keys);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RECORD_KEYS;
    }
}
