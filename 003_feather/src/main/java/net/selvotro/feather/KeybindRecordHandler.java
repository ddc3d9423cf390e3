/*
 * Handles a RECORD_KEYS request by installing a responder on the screen that, once keys have been
 * captured, answers through either the packet consumer or the error consumer. The captured codes
 * are mapped through TypeLookup before they are sent. A conflict check looks first at the game's
 * own key bindings and then at KeyCombination fields read by reflection from the configs of
 * enabled modules. A found conflict is reported by name instead of being bound.
 */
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

@Singleton
public class KeybindRecordHandler implements MessageHandler<KeyRecordRequest, KeyBindingEntry, CallbackMessage> {
    private final ModuleRegistry2 moduleRegistry;
    private final BrowserScreen keyCodeSource;

    @Inject
    KeybindRecordHandler(ModuleRegistry2 componentRegistry2, BrowserScreen minecraftClient) {
        this.moduleRegistry = componentRegistry2;
        this.keyCodeSource = minecraftClient;
    }

    @Override
    public void handle(final KeyRecordRequest prerequisite, final Consumer<KeyBindingEntry> packetSink, final Consumer<CallbackMessage> errorHandler) {
        // No reply is sent until the screen calls this responder; handle itself returns right
        // away.
        this.keyCodeSource.setResponder(keyCodes -> {
            // Each raw code is mapped through TypeLookup and IntPair's height, and these mapped
            // values are the ones sent back; the conflict check below uses the raw codes, wrapped
            // in a KeyCombination.
            final int[] keys = Arrays.stream(keyCodes).mapToObj(TypeLookup::fromId).mapToInt(IntPair::getHeight).toArray();
            // If any mapped value equals 27, recording ends with an empty key list named "None",
            // with no conflict check.
            if (Arrays.stream(keys).anyMatch(i -> i == 27)) {
                packetSink.accept(new KeyBindingEntry(new int[0], "None"));
                return;
            }
            final KeyCombination key = new KeyCombination(keyCodes);
            // When the request ignores conflicts, name stays null, so the keys are always
            // accepted.
            final String name = prerequisite.getIgnoreConflicts() ? null : this.resolveTranslation(key.getKeys());
            if (name != null) {
                errorHandler.accept(new CallbackMessage(name));
            }
            else {
                packetSink.accept(new KeyBindingEntry(keys, key.getName()));
            }
        });
    }

    @Nullable
    public String resolveTranslation(final int[] keys) {
        final String settingCategory = this.findKeybindName(keys);
        if (settingCategory != null) {
            return settingCategory;
        }
        return this.findRecordedName(keys);
    }

    @Nullable
    private String findKeybindName(final int[] keys) {
        final GameOptionsWrapper options = GameOptionsWrapper.getInstance();
        final class_304[] allKeys = options.getKeyBindings();
        for (final class_304 keyBinding : allKeys) {
            // mouse buttons are offset so they don't collide with keyboard codes
            final int ticks = (((KeyMappingAccessor)keyBinding).getKey().method_1442() == class_3675.class_307.field_1672) ? 100001 : 0;
            // Mouse-type bindings get 100001 added so that they compare against recorded codes in
            // the same offset form.
            final int code = GameAccessUtil.getKeyCode(keyBinding) + ticks;
            // A binding matches only when every recorded code equals this single binding code, so
            // a combination of two different keys never matches a game binding here.
            if (Arrays.stream(keys).allMatch(i -> i == code)) {
                return TextUtil.translatable(keyBinding.method_1431()).getString();
            }
        }
        return null;
    }

    @Nullable
    private String findRecordedName(final int[] keys) {
        // The map is rebuilt on every lookup, so it reflects which modules are enabled right now;
        // keys are compared by array contents, not by map lookup.
        for (final Map.Entry<KeyCombination, String> entry : this.buildKeyNameMap().entrySet()) {
            final KeyCombination kc = entry.getKey();
            final String name = entry.getValue();
            if (Arrays.equals(kc.getKeys(), keys)) {
                return name;
            }
        }
        return null;
    }

    @NotNull
    private Map<KeyCombination, String> buildKeyNameMap() {
        final Map<KeyCombination, String> map = new HashMap<>();
        for (final Module module : this.moduleRegistry.getAll()) {
            // Disabled modules are skipped, so their bindings never count as conflicts.
            if (!module.isEnabled()) {
                continue;
            }
            final ModuleConfig config = module.getConfig();
            for (final Field field : config.getClass().getDeclaredFields()) {
                if (field.getType() != KeyCombination.class) {
                    continue;
                }
                final Metric metric = field.getDeclaredAnnotation(Metric.class);
                final KeyCombination kc;
                try {
                    kc = (KeyCombination)field.get(config);
                }
                catch (IllegalAccessException e) {
                    // The field is read without setAccessible, so a field that cannot be accessed
                    // surfaces as an IllegalStateException.
                    throw new IllegalStateException(e);
                }
                // Labels take the form "<translated module name>: <translated metric category>",
                // and a combination that is equal to one already in the map replaces that earlier
                // label.
                map.put(kc, TextUtil.translate(module.getInfo().getType().getNameKey()) + ": " + TextUtil.translate(metric.category()));
            }
        }
        return map;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RECORD_KEYS;
    }

    /**
     * Callback shape that receives the raw captured key codes.
     */
    public interface KeyRecordResponder
    {
        void respond(int[] p0);
    }
}
