/*
 * Keeps the toggle states for sprinting, sneaking and fly boosting, exposes them through getters
 * such as isSprintToggled, isSneakToggled and isFlyBoosting, and shows the current movement state
 * as HUD text. Key events flip the sprint and sneak toggles on the press edge, and a configurable
 * keybind also flips sneak. Opening a screen suspends a sneak toggle, and a START tick restores it
 * once field_1755 is null again. update2 and onDisable reset the edge-tracking flags and the
 * toggles, and ToggleSprintElement picks its text from the same fields.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_11908;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import org.lwjgl.glfw.GLFW;

@Singleton
@ModuleDefinition(
        type = ModuleType.TOGGLE_SPRINT,
        metadata = @ModDescriptor(
                name = "feather.modulename.togglesprint",
                icon = "https://assets.modcdn.example/game/mods/togglesprint.svg",
                description = "feather.moduledescription.togglesprint",
                category = ModMetadata2.ModCategory.PVP
        )
)
@HudModule(
        element = @HudElementEntry(
                type = ToggleSprintModule.ToggleSprintElement.class
        )
)
public class ToggleSprintModule extends HudModule2<ToggleSprintModule.ToggleSprintSettings> {

    /**
     * minecraft is injected, while both key objects are fetched once in the constructor from
     * GameOptionsWrapper and kept in final fields.
     */
    final class_310 minecraft;
    final class_304 sprintKey;
    final class_304 sneakKey;
    private final KeybindHandler keyBinder;

    /**
     * sneakToggled is flipped by the sneak key, the toggleSneakKey keybind and setSneakToggled;
     * pendingSneakToggle holds a toggle that a screen opening suspended.
     */
    private boolean sneakToggled;

    private boolean pendingSneakToggle;

    boolean sprintToggled;

    private boolean flyBoostToggled;

    /**
     * Edge flags are set on the first PRESS and cleared on RELEASE, so further PRESS events while
     * the key is still down do not flip a toggle again.
     */
    private boolean sprintKeyWasDown = false;
    private boolean sneakKeyWasDown = false;

    @Inject
    ToggleSprintModule(class_310 minecraft, KeybindHandler keyBinder) {
        this.minecraft = minecraft;
        this.sprintKey = GameOptionsWrapper.getInstance().getSprintKey();
        this.sneakKey = GameOptionsWrapper.getInstance().getSneakKey();
        this.keyBinder = keyBinder;
    }

    @Override
    public void registerListeners() {
        // Events are ignored while the module is hidden or field_1724 is null, and the null check
        // also guards the field_1724 dereference below.
        InputEvents.keyInputEvent.register((InputEvents.KeyListener) (keyCode, scanCode, action, modifiers) -> {
            if (!this.isVisible()) {
                return;
            }

            if (this.minecraft.field_1724 == null) {
                return;
            }

            // method_1417 decides whether this key event belongs to each binding; the two checks
            // are independent, so an event matching both bindings updates both toggles.
            boolean sprintPressed = this.sprintKey.method_1417(new class_11908(keyCode, scanCode, modifiers));
            boolean sneakPressed = this.sneakKey.method_1417(new class_11908(keyCode, scanCode, modifiers));

            if (sprintPressed) {
                if (action == GLFW.GLFW_PRESS && !this.sprintKeyWasDown) {
                    // With toggleSprint off this always yields false; with it on, the value
                    // alternates, going from false to true on the first press and back to false on
                    // the next.
                    this.sprintToggled = this.config.toggleSprint && !this.sprintToggled;

                    // flyBoostToggled flips on the same press edge whenever
                    // method_31549().field_7479 is true, independent of the toggleSprint setting.
                    if (this.minecraft.field_1724.method_31549().field_7479) {
                        this.flyBoostToggled = !this.flyBoostToggled;
                    }

                    this.sprintKeyWasDown = true;
                } else if (action == GLFW.GLFW_RELEASE) {
                    this.sprintKeyWasDown = false;
                }
            }

            // Sneak key events are tracked only while toggleSneak is on; with it off,
            // sneakKeyWasDown keeps its value until update2 or onDisable clears it.
            if (sneakPressed && this.config.toggleSneak) {
                if (action == GLFW.GLFW_PRESS && !this.sneakKeyWasDown) {
                    this.sneakToggled = !this.sneakToggled;
                    this.sneakKeyWasDown = true;
                } else if (action == GLFW.GLFW_RELEASE) {
                    this.sneakKeyWasDown = false;
                }
            }
        });

        // The key combination is read through a supplier, so a changed toggleSneakKey setting
        // applies without registering again. The callback flips sneakToggled without checking
        // toggleSneak or visibility, but isSneakToggled still returns false while the module is
        // hidden.
        this.keyBinder.addKeybind(() -> this.config.toggleSneakKey, () -> {
            this.sneakToggled = !this.sneakToggled;
        });

        // Unsetting sneak when opening screens
        ScreenEvents2.openScreenEvent.register((ScreenEvents2.ScreenOpenListener) screen -> {
            if (!this.isVisible()) {
                return screen;
            }

            // The toggle is parked in pendingSneakToggle rather than dropped, so the sneak comes
            // back after the screen goes away; the screen itself is passed through unchanged.
            if (this.sneakToggled) {
                this.sneakToggled = false;
                this.pendingSneakToggle = true;
            }

            return screen;
        });

        TickEvents.tickListeners.register((TickEvents.TickListener) tickPhase -> {
            if (!this.isVisible()) {
                return;
            }

            if (tickPhase != TickEvents.TickPhase.START) {
                return;
            }

            // Sequence: sneak is toggled, then a screen opens and leaves sneakToggled false with
            // pending true; on the first START tick where method_1551().field_1755 is null,
            // sneakToggled becomes true and pending becomes false. Because a hidden module returns
            // earlier, a pending toggle waits until the module is visible again.
            if (this.pendingSneakToggle && class_310.method_1551().field_1755 == null) {
                this.sneakToggled = true;
                this.pendingSneakToggle = false;
            }
        });
    }

    @Override
    public void update2() {
        super.update2();

        // With toggleSneak off, the sneak toggle and any pending restore are dropped. The edge
        // flags are then cleared so that a key held across the update cannot block the next press.
        // sprintToggled is reloaded from toggleSprint, so a sprint toggle turned off by key comes
        // back on at the next update2 while toggleSprint is true.
        if (!this.config.toggleSneak) {
            this.sneakToggled = false;
            this.pendingSneakToggle = false;
        }

        // Reset sprint and sneak key state
        this.sprintKeyWasDown = false;
        this.sneakKeyWasDown = false;
        this.sprintToggled = this.config.toggleSprint;
    }

    @Override
    public void onDisable() {
        // Clears both toggles and both edge flags; pendingSneakToggle and flyBoostToggled keep
        // their values.
        this.sprintToggled = false;
        this.sneakToggled = false;
        this.sprintKeyWasDown = false;
        this.sneakKeyWasDown = false;
    }

    /**
     * Both toggle getters return false while the module is hidden, whatever the stored flags hold.
     */
    public boolean isSprintToggled() {
        return this.isVisible() && this.sprintToggled;
    }

    public boolean isSneakToggled() {
        return this.isVisible() && this.sneakToggled;
    }

    public void setSneakToggled(boolean sneakToggled) {
        this.sneakToggled = sneakToggled;
    }

    /**
     * Returns true when the module is hidden or blockSprintWhenFlying is off, and false only when
     * the module is visible with that setting on.
     */
    public boolean isSprintBlocked() {
        return !this.isVisible() || !this.config.blockSprintWhenFlying;
    }

    /**
     * Requires field_1724 to be non-null and method_68878() to be true. Then, in toggle mode,
     * flyBoostToggled decides; otherwise the live method_1434() state of sprintKey decides.
     * Visibility is not checked.
     */
    public boolean isFlyBoosting() {
        return this.minecraft.field_1724 != null && this.minecraft.field_1724.method_68878() && (this.config.flyBoostToggle ? this.flyBoostToggled : this.sprintKey.method_1434());
    }

    public int getFlyBoostAmount() {
        return this.config.flyBoostAmount;
    }

    /**
     * HUD text element whose content comes from getValue and whose layout comes from toggleBox;
     * its renderable checks fail when hideText is on or getValue is empty.
     */
    public class ToggleSprintElement extends TextElement {

        /**
         * Returns the first matching text. If field_1724 is null it returns empty. When
         * method_31549().field_7479 is false, it returns a sneaking text if method_5715() is true,
         * else a sprinting text if method_5624() is true or sprintToggled is set, else empty. When
         * field_7479 is true it returns flyingText, with the boost appended while isFlyBoosting is
         * true, e.g. Flying (3x) for flyBoostAmount 3. Every branch returns a String, which the
         * cast in isRenderable2 relies on.
         */
        @Override
        public Object getValue() {
            if (ToggleSprintModule.this.minecraft.field_1724 == null) {
                return "";
            }

            if (!ToggleSprintModule.this.minecraft.field_1724.method_31549().field_7479) {
                if (ToggleSprintModule.this.minecraft.field_1724.method_5715()) {
                    // Holding sneakKey, per method_1434, selects the held text; otherwise
                    // sneakingToggledText is returned.
                    return ToggleSprintModule.this.sneakKey.method_1434() ?
                            ToggleSprintModule.this.config.sneakingKeyHeldText :
                            ToggleSprintModule.this.config.sneakingToggledText;
                }

                if (ToggleSprintModule.this.minecraft.field_1724.method_5624() || ToggleSprintModule.this.sprintToggled) {
                    // A held key wins over the toggle: a held sprintKey gives
                    // sprintingKeyHeldText, otherwise sprintToggled gives sprintingToggledText,
                    // and a sprint reported only by method_5624() gives sprintingVanillaText.
                    return ToggleSprintModule.this.sprintKey.method_1434() ?
                            ToggleSprintModule.this.config.sprintingKeyHeldText :
                            ToggleSprintModule.this.sprintToggled ?
                                    ToggleSprintModule.this.config.sprintingToggledText :
                                    ToggleSprintModule.this.config.sprintingVanillaText;
                }

                return "";
            }

            return !ToggleSprintModule.this.isFlyBoosting() ?
                    ToggleSprintModule.this.config.flyingText :
                    ToggleSprintModule.this.config.flyingText + " (" + ToggleSprintModule.this.config.flyBoostAmount + "x)";

        }

        @Override
        public void render(class_4587 matrices) {
            // sprintingToggledText is prepared for the HUD_OVERLAY layer before the superclass
            // draws; getOverrideText returns the same string.
            this.prepareText(RenderLayer.HUD_OVERLAY, ToggleSprintModule.this.config.sprintingToggledText, false);
            super.render(matrices);
        }

        @Override
        public String getOverrideText() {
            return ToggleSprintModule.this.config.sprintingToggledText;
        }

        @Override
        public boolean isRenderable() {
            return !ToggleSprintModule.this.config.hideText;
        }

        @Override
        public boolean isRenderable2() {
            return !((String) this.getValue()).isEmpty();
        }

        @Override
        public boolean isPrefixed() {
            return false;
        }

        @Override
        public SimpleHUDElementConfig getLayout() {
            return ToggleSprintModule.this.config.toggleBox;
        }

        @Override
        public void setWidth(int width) {
            // Each size change reruns refreshLayout after the superclass stores the new value.
            super.setWidth(width);
            this.refreshLayout();
        }

        @Override
        public void setHeight(int height) {
            super.setHeight(height);
            this.refreshLayout();
        }

        @Override
        public int getMaxWidth() {
            // Matches the maximum of 150 declared for backgroundWidth in the toggleBox settings.
            return 150;
        }

    }

    @SettingsOptions(
            enabled = true
    )
    public static class ToggleSprintSettings extends ModuleConfig {

        @SettingOrder(
                order = 0
        )
        public ModInfo toggleSprintTitle = new ModInfo("feather.titles.togglesprint");

        @Setting(
                key = "toggleSprint",
                name = "feather.modules.togglesprint.togglesprint",
                defaultValue = "true",
                order = @SettingOrder(
                        order = 1
                )
        )
        public boolean toggleSprint;

        @Setting(
                key = "toggleSneak",
                name = "feather.modules.togglesprint.toggleSneak",
                order = @SettingOrder(
                        order = 2
                )
        )
        public boolean toggleSneak;

        @Setting(
                key = "toggleSneakKey",
                name = "feather.modules.togglesprint.toggleSneakKey",
                defaultValue = "0",
                dependency = @DependsOn(
                        key = "toggleSneak"
                ),
                order = @SettingOrder(
                        order = 3
                )
        )
        public KeyCombination toggleSneakKey;

        @SettingOrder(
                order = 10
        )
        public ModInfo flyTitle = new ModInfo("feather.titles.fly");

        @Setting(
                key = "blockSprintWhenFlying",
                name = "feather.modules.togglesprint.blockSprintWhenFlying",
                order = @SettingOrder(
                        order = 11
                )
        )
        public boolean blockSprintWhenFlying;

        /**
         * Selects the mode in isFlyBoosting: true uses flyBoostToggled, which sprint presses flip,
         * and false follows whether sprintKey is currently held.
         */
        @Setting(
                key = "flyBoostToggle",
                name = "feather.modules.togglesprint.flyBoostToggle",
                defaultValue = "false",
                order = @SettingOrder(
                        order = 12
                )
        )
        public boolean flyBoostToggle;

        @Setting(
                key = "flyBoostAmount",
                name = "feather.modules.togglesprint.flyBoostAmount",
                defaultValue = "1",
                order = @SettingOrder(
                        order = 13
                )
        )
        @IntRange(
                min = 1,
                max = 8
        )
        public int flyBoostAmount;

        /**
         * Layout returned by ToggleSprintElement.getLayout; the extra backgroundWidth maximum of
         * 150 is matched by the element's getMaxWidth.
         */
        @LayoutSetting(
                order = @SettingOrder(
                        order = 20
                )
        )
        @HudDefaults(
                anchor = HudAnchor.TOP_LEFT,
                x = 0,
                y = 52
        )
        @ExtraSettings(
                entries = {
                        @ExtraIntSetting(
                                key = "backgroundWidth",
                                max = 150,
                                defaultValue = "110"
                        ),
                        @ExtraIntSetting(
                                key = "backgroundHeight",
                                min = 10,
                                max = 25,
                                defaultValue = "16"
                        )
                }
        )
        public ToggleSprintModule.ToggleSprintBox toggleBox;

        @SettingOrder(
                order = 30
        )
        public ModInfo textSettingsTitle = new ModInfo("feather.titles.textsettings");

        @Setting(
                key = "hideText",
                name = "feather.modules.togglesprint.hideText",
                order = @SettingOrder(
                        order = 31
                )
        )
        public boolean hideText;

        /**
         * The six text settings allow a length from 0 to 32, and an empty one makes getValue
         * return an empty string for that state, which hides the element.
         */
        @Setting(
                key = "sneakingKeyHeldText",
                name = "feather.modules.togglesprint.sneakingKeyHeldText",
                defaultValue = "Sneaking (Key Held)",
                order = @SettingOrder(
                        order = 32
                )
        )
        @TextLength(
                min = 0,
                max = 32
        )
        public String sneakingKeyHeldText;

        @Setting(
                key = "sneakingToggledText",
                name = "feather.modules.togglesprint.sneakingToggledText",
                defaultValue = "Sneaking (Toggled)",
                order = @SettingOrder(
                        order = 33
                )
        )
        @TextLength(
                min = 0,
                max = 32
        )
        public String sneakingToggledText;

        @Setting(
                key = "sprintingKeyHeldText",
                name = "feather.modules.togglesprint.sprintingKeyHeldText",
                defaultValue = "Sprinting (Key Held)",
                order = @SettingOrder(
                        order = 34
                )
        )
        @TextLength(
                min = 0,
                max = 32
        )
        public String sprintingKeyHeldText;

        @Setting(
                key = "sprintingToggledText",
                name = "feather.modules.togglesprint.sprintingToggledText",
                defaultValue = "Sprinting (Toggled)",
                order = @SettingOrder(
                        order = 35
                )
        )
        @TextLength(
                min = 0,
                max = 32
        )
        public String sprintingToggledText;

        @Setting(
                key = "sprintingVanillaText",
                name = "feather.modules.togglesprint.sprintingVanillaText",
                defaultValue = "Sprinting (Vanilla)",
                order = @SettingOrder(
                        order = 36
                )
        )
        @TextLength(
                min = 0,
                max = 32
        )
        public String sprintingVanillaText;

        @Setting(
                key = "flyingText",
                name = "feather.modules.togglesprint.flyingText",
                defaultValue = "Flying",
                order = @SettingOrder(
                        order = 37
                )
        )
        @TextLength(
                min = 0,
                max = 32
        )
        public String flyingText;

    }

    /**
     * Empty subclass that gives toggleBox its own config type.
     */
    public static class ToggleSprintBox extends SimpleHUDElementConfig {
    }

}
