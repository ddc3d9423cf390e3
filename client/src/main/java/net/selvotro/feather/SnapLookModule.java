/*
 * Switches the view while one of two keys is active, then puts back the value that was set before.
 * In hold mode a press activates its key and the release deactivates it; in toggle mode each press
 * flips its key, and activating one key deactivates the other. Both modes share holdKeyPressed,
 * secondHoldKeyPressed and perspectiveSaved: the method_31044() value is captured only when
 * nothing is saved yet and restored only once neither flag is true. Every change goes through
 * refreshPerspective, which reloads the world renderer.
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
        translationKey = "wish.modulename.snaplook",
        iconUrl = "https://assets.client.example/assets/game/mods/snaplook.svg",
        description = "wish.moduledescription.snaplook",
        sides = Module.Category.PVP
    )
)
public class SnapLookModule extends ModBase<SnapLookModule.SnapLookSettings> {
    private final class_310 minecraft;
    private final KeyBindHandler keyBindRegistry;
    /**
     * In toggle mode these flags mean the key is switched on, not that it is physically held.
     */
    private boolean holdKeyPressed;
    private boolean secondHoldKeyPressed;
    /**
     * True while a captured value waits to be restored; it stops a second key from overwriting the
     * value captured by the first.
     */
    private boolean perspectiveSaved = false;
    private class_5498 originalPerspective = class_5498.field_26664;

    @Inject
    SnapLookModule(
        class_310 minecraft,
        KeyBindHandler keyBindRegistry
    ) {
        this.minecraft = minecraft;
        this.keyBindRegistry = keyBindRegistry;
    }

    @Override
    public void initialize() {
        // Clears all key state without touching the options, so the next activation captures a
        // fresh value; skipped while the module is disabled.
        PlayerHandlerListener.leaveEvent.subscribe((player, handler) -> {
            if (!this.isEnabled()) {
                return;
            }

            this.holdKeyPressed = false;
            this.secondHoldKeyPressed = false;
            this.perspectiveSaved = false;
        });

        // Both callbacks read config.holdKey when they fire, so changing the setting between a
        // press and its release changes how the release is handled.
        this.keyBindRegistry.register(
            () -> this.config.keyBind, () -> {
                if (!this.isEnabled()) {
                    return;
                }

                this.handleKey(this.config.viewMode, this.config.holdKey, false);
        }, () -> {
                if (!this.isEnabled()) {
                    return;
                }

                this.handleKeyRelease(this.config.holdKey, false);
        });

        // Differs from the first binding only in its view mode and in passing true for
        // isSecondKeybind.
        this.keyBindRegistry.register(
            () -> this.config.secondKeyBind, () -> {
                if (!this.isEnabled()) {
                    return;
                }

                this.handleKey(this.config.secondViewMode, this.config.holdKey, true);
        }, () -> {
                if (!this.isEnabled()) {
                    return;
                }

                this.handleKeyRelease(this.config.holdKey, true);
        });
    }

    private void handleKey(SnapLookSettings.ViewMode viewMode, boolean holdKey, boolean isSecondKeybind) {
        final class_315 options = this.minecraft.field_1690;

        // Hold press captures the value only if the other key has not already done so: holding key
        // 1, then key 2, keeps the value from before key 1.
        if (holdKey) {
            if (!this.perspectiveSaved) {
                this.originalPerspective = this.minecraft.field_1690.method_31044();
            }

            // On press, set the correct state
            if (isSecondKeybind) {
                this.secondHoldKeyPressed = true;
            } else {
                this.holdKeyPressed = true;
            }

            this.perspectiveSaved = true;
            // Pressing the same hold key again while its flag is true just applies its view once
            // more.
            this.setViewMode(viewMode);
        } else {
            // Toggle behavior
            final boolean currentToggleState = isSecondKeybind ? this.secondHoldKeyPressed : this.holdKeyPressed;

            if (currentToggleState) {
                // Key is already active - deactivate it
                if (isSecondKeybind) {
                    this.secondHoldKeyPressed = false;
                } else {
                    this.holdKeyPressed = false;
                }

                // Only restore perspective once both keys are released
                if (!this.holdKeyPressed && !this.secondHoldKeyPressed) {
                    this.perspectiveSaved = false;
                    this.restorePerspective();
                }
            } else {
                // Key is inactive - activate it
                if (!this.perspectiveSaved) {
                    this.originalPerspective = this.minecraft.field_1690.method_31044();
                }

                // For toggle mode with two keybinds, only activate one at a time
                if (isSecondKeybind) {
                    // Switching from key 1 to key 2 keeps perspectiveSaved true, so turning key 2
                    // off later restores the value from before key 1.
                    this.secondHoldKeyPressed = true;
                    // Deactivate first keybind if it's active
                    if (this.holdKeyPressed) {
                        this.holdKeyPressed = false;
                    }
                } else {
                    this.holdKeyPressed = true;
                    // Deactivate second keybind if it's active
                    if (this.secondHoldKeyPressed) {
                        this.secondHoldKeyPressed = false;
                    }
                }

                this.perspectiveSaved = true;
                this.setViewMode(viewMode);
            }
        }
    }

    /**
     * Toggle mode ignores releases. In hold mode, a release for a key whose flag is already false,
     * such as after the leave event, does nothing.
     */
    private void handleKeyRelease(boolean holdKey, boolean isSecondKeybind) {
        if (holdKey) {
            // Hold behavior - deactivate the correct state
            boolean currentToggleState = isSecondKeybind ? this.secondHoldKeyPressed : this.holdKeyPressed;
            if (!currentToggleState) {
                // Key wasn't active, nothing to do
                return;
            }

            if (isSecondKeybind) {
                this.secondHoldKeyPressed = false;
            } else {
                this.holdKeyPressed = false;
            }

            // Only restore perspective once both keys are released
            if (!this.holdKeyPressed && !this.secondHoldKeyPressed) {
                this.perspectiveSaved = false;
                this.restorePerspective();
            }
        }
        // Toggle behavior doesn't respond to key release
    }

    /**
     * THIRD maps to field_26665 and every other mode, here only FORWARD, to field_26666.
     */
    private void setViewMode(final SnapLookSettings.ViewMode viewMode) {
        final class_315 options = this.minecraft.field_1690;
        // Read before the change so refreshPerspective can compare the old and new values.
        final class_5498 previous = options.method_31044();
        options.method_31043(
            viewMode == SnapLookSettings.ViewMode.THIRD ? class_5498.field_26665 : class_5498.field_26666
        );

        this.refreshPerspective(previous);
    }

    /**
     * Writes back the value captured when the first key activated.
     */
    private void restorePerspective() {
        final class_315 options = this.minecraft.field_1690;
        final class_5498 previous = options.method_31044();
        options.method_31043(this.originalPerspective);
        this.refreshPerspective(previous);
    }

    // Reloads the renderer and updates the camera entity when the first-person state changed
    private void refreshPerspective(final class_5498 previous) {
        final class_315 options = this.minecraft.field_1690;

        // The reload runs on every call, even when the option value did not change.
        MinecraftHelper.reloadWorldRenderer();
        // The camera entity is set only when method_31034 differs between the view before this
        // change and the new one: to minecraft.method_1560() when it is true for the new view,
        // otherwise to null.
        if (previous.method_31034() != options.method_31044().method_31034()) {
            this.minecraft.field_1773.method_3167(options.method_31044().method_31034() ? this.minecraft.method_1560() : null);
        }
    }

    public static class SnapLookSettings extends ModuleConfig {

        @Order(value = 0) public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");
        /**
         * Read at each key event rather than cached, so edits apply to the next press or release.
         */
        @SettingInfo(key = "holdKey", defaultValue = "true", translationKey = "wish.modules.snaplook.holdKey", order = @Order(value = 1)) public boolean holdKey;

        @Order(value = 10) public ModDescriptor firstKeyTitle = new ModDescriptor("1");
        /**
         * keyBind pairs with viewMode, default third; secondKeyBind pairs with secondViewMode,
         * default forward.
         */
        @SettingInfo(key = "keyBind", defaultValue = "0", translationKey = "wish.modules.snaplook.keyBind", order = @Order(value = 11)) public KeyCombo keyBind;
        @SettingInfo(key = "viewMode", defaultValue = "third", translationKey = "wish.modules.snaplook.viewMode", order = @Order(value = 12)) public ViewMode viewMode;

        @Order(value = 20) public ModDescriptor secondKeyTitle = new ModDescriptor("2");
        /**
         * Shares its translationKey with keyBind, and secondViewMode shares one with viewMode.
         */
        @SettingInfo(key = "secondKeyBind", defaultValue = "0", translationKey = "wish.modules.snaplook.keyBind", order = @Order(value = 21)) public KeyCombo secondKeyBind;
        @SettingInfo(key = "secondViewMode", defaultValue = "forward", translationKey = "wish.modules.snaplook.viewMode", order = @Order(value = 22)) public ViewMode secondViewMode;

        /**
         * The option keys third and forward are the strings used by the defaultValue entries
         * above.
         */
        public enum ViewMode {
            @EnumOption(key = "third", translationKey = "wish.modules.snaplook.ViewMode.third") THIRD,
            @EnumOption(key = "forward", translationKey = "wish.modules.snaplook.ViewMode.forward") FORWARD
        }
    }
}
