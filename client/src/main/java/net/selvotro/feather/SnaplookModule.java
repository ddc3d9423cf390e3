/*
 * Switches the client's class_5498 option to a configured view from either of two key bindings, in
 * hold or toggle mode. It restores the value saved at the start once neither key keeps the view
 * on. thirdViewHeld tracks the first binding and forwardViewHeld the second, whatever view each is
 * set to, and active is true while either is set. savedPerspective is captured only on the change
 * from inactive to active. previousPerspective is overwritten before every change so refreshView
 * can compare old and new. The leave event clears all three flags without restoring the option.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_5498;

@Singleton
@ThemeBinding(
    primaryType = ModuleType.SNAPLOOK,
    secondaryType = @ModuleInfo2(
        translationKey = "feather.modulename.snaplook",
        iconUrl = "https://media.example/game/mods/snaplook.svg",
        description = "feather.moduledescription.snaplook",
        sides = Module.Category.PVP
    )
)
public class SnaplookModule extends ModBase<SnaplookModule.SnaplookSettings> {
    private final class_310 client;
    private final KeybindHandler keyBindingHandler;

    /**
     * These flags track bindings, not views: the second binding sets forwardViewHeld even when
     * secondViewMode is THIRD.
     */
    private boolean thirdViewHeld;
    private boolean forwardViewHeld;
    private boolean active = false;
    private class_5498 savedPerspective = class_5498.field_26664;
    private class_5498 previousPerspective = class_5498.field_26664;

    @Inject
    SnaplookModule(class_310 client, KeybindHandler keyBindingHandler) {
        this.client = client;
        this.keyBindingHandler = keyBindingHandler;
    }

    @Override
    public void initialize() {
        // The flags are cleared, but the option keeps whatever view was last applied.
        PlayerHandlerListener.leaveEvent.subscribe((handler, packet) -> {
            if (!this.isEnabled()) return;

            thirdViewHeld = false;
            forwardViewHeld = false;
            active = false;
        });

        keyBindingHandler.addKeybindWithRelease(() -> config.keyBind,
            () -> {
                if (!this.isEnabled()) return;

                handleSnapPress(config.viewMode, config.holdKey, false);
            },
            () -> {
                if (!this.isEnabled()) return;

                handleSnapRelease(config.holdKey, false);
            }
        );

        keyBindingHandler.addKeybindWithRelease(() -> config.secondKeyBind,
            () -> {
                if (!this.isEnabled()) return;

                handleSnapPress(config.secondViewMode, config.holdKey, true);
            },
            () -> {
                if (!this.isEnabled()) return;

                handleSnapRelease(config.holdKey, true);
            }
        );
    }

    private void handleSnapPress(SnaplookSettings.SnaplookViewMode viewMode, boolean holdKey, boolean secondary) {
        class_315 gameOptions = client.field_1690;

        // In hold mode, a second key pressed while the first is held switches the view but keeps
        // the original savedPerspective, because active is already true.
        if (holdKey) {
            if (!active) {
                savedPerspective = client.field_1690.method_31044();
            }

            if (secondary) {
                forwardViewHeld = true;
            } else {
                thirdViewHeld = true;
            }

            active = true;
            applyViewMode(viewMode);

            return;
        }

        // In toggle mode, pressing a key that is already on turns it off.
        boolean viewHeld = secondary ? forwardViewHeld : thirdViewHeld;

        if (viewHeld) {
            if (secondary) {
                forwardViewHeld = false;
            } else {
                thirdViewHeld = false;
            }

            // The option is restored only when neither flag remains set.
            if (!thirdViewHeld && !forwardViewHeld) {
                active = false;

                restorePerspective();
            }
        } else {
            if (!active) {
                savedPerspective = client.field_1690.method_31044();
            }

            if (secondary) {
                forwardViewHeld = true;

                // Turning one key on turns the other off, so at most one toggle is on, and
                // switching keys changes the view without restoring in between.
                if (thirdViewHeld) thirdViewHeld = false;
            } else {
                thirdViewHeld = true;

                if (forwardViewHeld) forwardViewHeld = false;
            }

            active = true;
            applyViewMode(viewMode);
        }
    }

    private void handleSnapRelease(boolean holdKey, boolean secondary) {
        // Toggle mode ignores releases. Hold mode also ignores a release for a key whose flag is
        // already clear, for example after the leave event.
        if (!holdKey) return;
        if (secondary ? !forwardViewHeld : !thirdViewHeld) return;

        if (secondary) {
            forwardViewHeld = false;
        } else {
            thirdViewHeld = false;
        }

        // For example, hold the first key (saved = A, view THIRD), then hold the second (view
        // FORWARD, saved still A), then release the first: forwardViewHeld keeps the view on.
        // Releasing the second then restores A.
        if (!thirdViewHeld && !forwardViewHeld) {
            active = false;
            restorePerspective();
        }
    }

    private void applyViewMode(SnaplookSettings.SnaplookViewMode viewMode) {
        class_315 gameOptions = client.field_1690;
        previousPerspective = gameOptions.method_31044();
        // Any mode other than THIRD maps to field_26666.
        gameOptions.method_31043(viewMode == SnaplookSettings.SnaplookViewMode.THIRD ? class_5498.field_26665 : class_5498.field_26666);
        refreshView();
    }

    private void restorePerspective() {
        class_315 gameOptions = client.field_1690;
        previousPerspective = gameOptions.method_31044();
        gameOptions.method_31043(savedPerspective);
        refreshView();
    }

    /**
     * previousPerspective holds the value from before the latest change, so the method_3167 call
     * runs only when a change of view changes the method_31034 result.
     */
    private void refreshView() {
        class_315 gameOptions = client.field_1690;

        client.field_1769.method_3292();

        if (previousPerspective.method_31034() != gameOptions.method_31044().method_31034()) {
            client.field_1773.method_3167(gameOptions.method_31044().method_31034() ? client.method_1560() : null);
        }
    }

    public static class SnaplookSettings extends ModuleConfig {
        @Order(0)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");
        /**
         * Shared by both bindings; it chooses between hold and toggle handling for each.
         */
        @SettingInfo(
            key = "holdKey",
            defaultValue = "true",
            translationKey = "feather.modules.snaplook.holdKey",
            order = @Order(1)
        )
        public boolean holdKey;
        /**
         * The 10s and 20s Order ranges group each binding with its view mode under the titles 1
         * and 2. Both groups reuse the same translation keys.
         */
        @Order(10)
        public ModInfo firstKeyTitle = new ModInfo("1");
        @SettingInfo(
            key = "keyBind",
            defaultValue = "0",
            translationKey = "feather.modules.snaplook.keyBind",
            order = @Order(11)
        )
        public KeyCombination keyBind;
        @SettingInfo(
            key = "viewMode",
            defaultValue = "third",
            translationKey = "feather.modules.snaplook.viewMode",
            order = @Order(12)
        )
        public SnaplookViewMode viewMode;
        @Order(20)
        public ModInfo secondKeyTitle = new ModInfo("2");
        @SettingInfo(
            key = "secondKeyBind",
            defaultValue = "0",
            translationKey = "feather.modules.snaplook.keyBind",
            order = @Order(21)
        )
        public KeyCombination secondKeyBind;
        @SettingInfo(
            key = "secondViewMode",
            defaultValue = "forward",
            translationKey = "feather.modules.snaplook.viewMode",
            order = @Order(22)
        )
        public SnaplookViewMode secondViewMode;

        public enum SnaplookViewMode {
            @EnumOption(
                key = "third",
                translationKey = "feather.modules.snaplook.ViewMode.third"
            )
            THIRD,
            @EnumOption(
                key = "forward",
                translationKey = "feather.modules.snaplook.ViewMode.forward"
            )
            FORWARD
        }
    }
}
