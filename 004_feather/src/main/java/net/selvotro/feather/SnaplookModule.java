/*
 * Lets two key bindings switch the camera perspective to a configured view and later restore the
 * perspective in use before. In hold mode a press applies the view, and a release clears that
 * key's flag, restoring once neither key is held. In toggle mode a press turns the look on, hands
 * it to the other key, or turns it off. Both bindings share firstHeld, secondHeld, lookActive and
 * previousPerspective, and the join hook clears the flags.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_5498;

@Singleton
@ModuleDefinition(type = ModuleType.SNAPLOOK, info = @ModuleDetails(name = "feather.modulename.snaplook", iconUrl = "https://assets.cdn.example/game/mods/snaplook.svg", description = "feather.moduledescription.snaplook", categories = ModInfo.Category.PVP))
public class SnaplookModule extends ToggleableModule<SnaplookModule.SnaplookSettings> {

    private final class_310 client;
    private final KeyBindingHandler keyBindingHandler;

    /**
     * Record which binding currently holds the look; in toggle mode at most one is set.
     */
    private boolean firstHeld;
    private boolean secondHeld;
    private boolean lookActive = false; // inactive by default
    /**
     * Perspective to return to, captured only when no look is active, so a press during an active
     * look does not overwrite it.
     */
    private class_5498 previousPerspective = class_5498.field_26664;
    /**
     * Perspective just before the latest change; refreshView compares the new one against it.
     */
    private class_5498 lastPerspective = class_5498.field_26664;

    @Inject
    SnaplookModule(class_310 client, KeyBindingHandler keyBindingHandler) {
        this.client = client;
        this.keyBindingHandler = keyBindingHandler;
    }

    @Override
    public void update2() {
        PlayerJoinListener.SECOND_HOOK.register((networkHandler, player) -> {
            if (!this.isLoaded()) return;

            // Flags reset on join without restoring the perspective.
            firstHeld = false;
            secondHeld = false;
            lookActive = false;
        });

        keyBindingHandler.addBinding(() -> context.keyBind, () -> {
            if (!this.isLoaded()) return;

            updateLook(context.viewMode, context.holdKey, false);
        }, () -> {
            if (!this.isLoaded()) return;

            releaseHold(context.holdKey, false);
        });

        keyBindingHandler.addBinding(() -> context.secondKeyBind, () -> {
            if (!this.isLoaded()) return;

            updateLook(context.secondViewMode, context.holdKey, true);
        }, () -> {
            if (!this.isLoaded()) return;

            releaseHold(context.holdKey, true);
        });
    }

    /**
     * Toggle example: from perspective P, pressing key 1 stores P and applies viewMode; pressing
     * key 2 then clears firstHeld and applies secondViewMode, leaving P alone; pressing key 2
     * again clears secondHeld and restores P.
     */
    private void updateLook(SnaplookSettings.ViewMode viewMode, boolean holdKey, boolean second) {
        class_315 options = client.field_1690;

        if (holdKey) {
            if (!lookActive) {
                previousPerspective = client.field_1690.method_31044();
            }

            if (second) secondHeld = true;
            else firstHeld = true;
            lookActive = true;
            applyViewMode(viewMode);
        } else {
            // Pressing the key that holds the look turns it off once neither flag remains.
            if (second ? secondHeld : firstHeld) {
                if (second) secondHeld = false;
                else firstHeld = false;

                if (!firstHeld && !secondHeld) {
                    lookActive = false;
                    restorePerspective();
                }
            } else {
                if (!lookActive) {
                    previousPerspective = client.field_1690.method_31044();
                }

                if (second) {
                    secondHeld = true;
                    if (firstHeld) firstHeld = false;
                } else {
                    firstHeld = true;
                    if (secondHeld) secondHeld = false;
                }

                lookActive = true;
                applyViewMode(viewMode);
            }
        }
    }

    private void releaseHold(boolean holdKey, boolean second) {
        // Toggle mode ignores releases entirely.
        if (holdKey) {
            // A release for a key not marked held changes nothing.
            if (second ? !secondHeld : !firstHeld) return;

            if (second) secondHeld = false;
            else firstHeld = false;
            if (!firstHeld && !secondHeld) {
                lookActive = false;
                restorePerspective();
            }
        }
    }

    private void applyViewMode(SnaplookSettings.ViewMode viewMode) {
        lastPerspective = client.field_1690.method_31044();
        // THIRD maps to class_5498.field_26665; any other mode maps to field_26666.
        client.field_1690.method_31043(viewMode == SnaplookSettings.ViewMode.THIRD ? class_5498.field_26665 : class_5498.field_26666);
        refreshView();
    }

    private void restorePerspective() {
        lastPerspective = client.field_1690.method_31044();
        client.field_1690.method_31043(previousPerspective);
        refreshView();
    }

    /**
     * method_3167 is called only when the method_31034 flag of the current perspective differs
     * from that of the perspective before the last change.
     */
    private void refreshView() {
        class_315 options = client.field_1690;
        // Runs on every change; only the method_3167 call below is conditional.
        client.field_1769.method_3292();
        if (lastPerspective.method_31034() != options.method_31044().method_31034()) {
            client.field_1773.method_3167(options.method_31044().method_31034() ? client.method_1560() : null);
        }
    }

    public static class SnaplookSettings extends ModuleConfig {

        @SettingPosition(index = 0)
        public NamedEntry generalTitle = new NamedEntry("feather.titles.general");

        /**
         * Picks hold behavior over toggle behavior for both bindings.
         */
        @Setting(key = "holdKey", defaultValue = "true", name = "feather.modules.snaplook.holdKey", position = @SettingPosition(index = 1))
        public boolean holdKey;

        @SettingPosition(index = 10)
        public NamedEntry firstKeyTitle = new NamedEntry("1");

        @Setting(key = "keyBind", defaultValue = "0", name = "feather.modules.snaplook.keyBind", position = @SettingPosition(index = 11))
        public net.selvotro.feather.KeyBinding keyBind;
        @Setting(key = "viewMode", defaultValue = "third", name = "feather.modules.snaplook.viewMode", position = @SettingPosition(index = 12))
        public ViewMode viewMode;

        @SettingPosition(index = 20)
        public NamedEntry secondKeyTitle = new NamedEntry("2");

        @Setting(key = "secondKeyBind", defaultValue = "0", name = "feather.modules.snaplook.keyBind", position = @SettingPosition(index = 21))
        public net.selvotro.feather.KeyBinding secondKeyBind;
        @Setting(key = "secondViewMode", defaultValue = "forward", name = "feather.modules.snaplook.viewMode", position = @SettingPosition(index = 22))
        public ViewMode secondViewMode;

        public static enum ViewMode {
            @EnumOption(key = "third", name = "feather.modules.snaplook.ViewMode.third")
            THIRD,

            @EnumOption(key = "forward", name = "feather.modules.snaplook.ViewMode.forward")
            FORWARD
        }
    }
}
