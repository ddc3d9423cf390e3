/*
 * Implements toggle sprint, toggle sneak and a fly boost, plus a HUD element that names the
 * current movement state. Raw key events update the sprint and sneak flags, and a configured
 * keybind also flips alwaysSneak. A screen-open hook parks an active sneak toggle in
 * sneakSuspended, and a start-of-tick hook restores it once no screen is open. Other code reads
 * the state through isSprintToggled and isAlwaysSneaking, which report false while disabled,
 * through allowsSprint, which then reports true, and through isFlyBoosting. onLoad and onUnload
 * reset the press-tracking flags, and they realign sprintToggled with the config or clear it.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_11908;
import net.minecraft.class_304;
import net.minecraft.class_310;

@Singleton
@ThemeBinding(primaryType = ModuleType.TOGGLE_SPRINT, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.togglesprint", iconUrl = "https://assets.client.example/assets/game/mods/togglesprint.svg", description = "wish.moduledescription.togglesprint", sides = Module.Category.PVP))
@HudModule(hudElements = @ModuleInfo3(moduleClass = ToggleSprintModule.StatusTextElement.class))
public class ToggleSprintModule extends HudModule2<ToggleSprintModule.Settings> {
    /**
     * The sprint and sneak bindings are read once from GameOptionsWrapper here and kept in final
     * fields for the module's lifetime.
     */
    @Inject
    ToggleSprintModule(class_310 minecraft, KeyBindHandler keyBindRegistry) {
        this.minecraft = minecraft;
        this.sprintKey = GameOptionsWrapper.getInstance().getSprintKey();
        this.sneakKey = GameOptionsWrapper.getInstance().getSneakKey();
        this.keyBindRegistry = keyBindRegistry;
    }

    final class_310 minecraft;
    final class_304 sprintKey;
    final class_304 sneakKey;
    private final KeyBindHandler keyBindRegistry;
    /**
     * The toggled sneak state, flipped by a sneak-key tap, by the toggleSneakKey bind or by
     * setAlwaysSneak.
     */
    private boolean alwaysSneak;
    /**
     * Set when a screen opens while alwaysSneak is on; the tick hook turns it back into
     * alwaysSneak.
     */
    private boolean sneakSuspended;
    /**
     * StatusTextElement reads this directly, without the isEnabled3 check that isSprintToggled
     * applies.
     */
    boolean sprintToggled;
    /**
     * Flipped on each counted sprint press while field_7479 is set, and used only when
     * flyBoostToggle is on.
     */
    private boolean flyBoostToggled;
    /**
     * Edge flags: sprintKeyDown and sneakKeyDown ignore a second action 1 before the matching
     * action 0, and sneakKeyHeld records any action 2 between them.
     */
    private boolean sprintKeyDown = false;
    private boolean sneakKeyDown = false;
    private boolean sneakKeyHeld = false;

    @Override
    public void initialize() {
        // Key events are ignored while the module is disabled or field_1724 is null, so no
        // press/release edge is recorded then; onLoad resets the edge flags for that reason.
        InputEvents.keyEvents.register((key, scanCode, action, mods) -> {
            if (!this.isEnabled3())
                return;
            if (this.minecraft.field_1724 == null)
                return;

            // Both bindings are tested against the same event, so a key bound to both sprint and
            // sneak updates both branches.
            boolean keySprint = this.sprintKey.method_1417(new class_11908(key, scanCode, mods));
            boolean keySneak = this.sneakKey.method_1417(new class_11908(key, scanCode, mods));

            if (keySprint) {
                // Only the first action 1 after an action 0 counts, so a repeated action 1 without
                // a release in between changes nothing.
                if (action == 1 && !this.sprintKeyDown) {
                    this.sprintKeyDown = true;

                    // Flips while toggleSprint is on and forces false when it is off: with the
                    // setting on, one press turns false into true and the next press turns it back
                    // to false.
                    this.sprintToggled = this.config.toggleSprint && !this.sprintToggled;
                    // The fly boost flag flips on every counted press while field_7479 is set,
                    // whatever toggleSprint is.
                    if (this.minecraft.field_1724.method_31549().field_7479)
                        this.flyBoostToggled = !this.flyBoostToggled;
                } else if (action == 0) {
                    this.sprintKeyDown = false;
                }
            }

            // Sneak events are tracked only with toggleSneak on. A tap (action 1, then action 0
            // with no action 2 between) flips alwaysSneak, while a press that produced any action
            // 2 counts as a hold and leaves it unchanged.
            if (keySneak && this.config.toggleSneak) {
                if (action == 1 && !this.sneakKeyDown) {
                    this.sneakKeyDown = true;
                    this.sneakKeyHeld = false;
                } else if (action == 2) {
                    this.sneakKeyHeld = true;
                } else if (action == 0) {
                    if (!this.sneakKeyHeld)
                        this.alwaysSneak = !this.alwaysSneak;
                    this.sneakKeyDown = false;
                    this.sneakKeyHeld = false;
                }
            }
        });

        // Keybind handler for toggle sneak
        this.keyBindRegistry.register(() -> this.config.toggleSneakKey, () -> this.alwaysSneak = !this.alwaysSneak);

        // Auto sneak: suspend toggle while GUI is open, restore when closed
        ScreenEvents2.OPEN_SCREEN_EVENT.register(screen -> {
            if (!this.isEnabled3())
                return screen;
            // Opening any screen moves an active toggle into sneakSuspended; the screen object is
            // returned unchanged.
            if (this.alwaysSneak) {
                this.alwaysSneak = false;
                this.sneakSuspended = true;
            }
            return screen;
        });
        TickEvents.TICK_LISTENERS.register(phase -> {
            if (!this.isEnabled3())
                return;
            // The restore runs in the START phase of the first tick with no current screen, and
            // clearing sneakSuspended makes it fire only once per suspension.
            if (phase != TickEvents.Phase.START)
                return;
            if (this.sneakSuspended && MinecraftHelper.getCurrentScreen() == null) {
                this.alwaysSneak = true;
                this.sneakSuspended = false;
            }
        });
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Ensure sneak state is reset if toggle sneak mode is off
        if (!this.config.toggleSneak) {
            this.alwaysSneak = false;
            this.sneakSuspended = false;
        }
        this.sprintKeyDown = false;
        this.sneakKeyDown = false;
        this.sneakKeyHeld = false;
        // Keep sprint toggle mode in sync when enabling the module
        this.sprintToggled = this.config.toggleSprint;
    }

    @Override
    public void onUnload() {
        super.onUnload();
        // sneakSuspended is left as is here; onLoad decides whether it is kept.
        this.sprintToggled = false;
        // Unlike alwaysSneak, a parked toggle survives unload: on re-enable with toggleSneak still
        // on, the next start tick with no screen restores it.
        this.alwaysSneak = false;
        this.sprintKeyDown = false;
        this.sneakKeyDown = false;
        this.sneakKeyHeld = false;
    }

    /**
     * Reports false while the module is disabled, even if sprintToggled is still set.
     */
    public boolean isSprintToggled() {
        return this.isEnabled3() && this.sprintToggled;
    }

    public boolean isAlwaysSneaking() {
        return this.isEnabled3() && this.alwaysSneak;
    }

    /**
     * Writes alwaysSneak without the enabled or toggleSneak checks that the key paths apply.
     */
    public void setAlwaysSneak(boolean alwaysSneak) {
        this.alwaysSneak = alwaysSneak;
    }

    /**
     * Returns false only when the module is enabled and blockSprintWhenFlying is on; it does not
     * read any player state itself.
     */
    public boolean allowsSprint() {
        return !this.isEnabled3() || !this.config.blockSprintWhenFlying;
    }

    /**
     * Needs a present player with field_7479 set. Toggle mode then uses flyBoostToggled, otherwise
     * the live method_1434 state of the sprint key. There is no isEnabled3 check here.
     */
    public boolean isFlyBoosting() {
        return this.minecraft.field_1724 != null && this.minecraft.field_1724.method_31549().field_7479
                && (this.config.flyBoostToggle ? this.flyBoostToggled : this.sprintKey.method_1434());
    }

    public int getFlyBoostAmount() {
        return this.config.flyBoostAmount;
    }

    public static class Settings extends ModuleConfig {

        @Order(value = 0)
        public ModDescriptor toggleSprintTitle = new ModDescriptor("wish.titles.togglesprint");

        @SettingInfo(key = "toggleSprint", translationKey = "wish.modules.togglesprint.togglesprint", defaultValue = "true", order = @Order(value = 1))
        public boolean toggleSprint;

        @SettingInfo(key = "toggleSneak", translationKey = "wish.modules.togglesprint.toggleSneak", order = @Order(value = 2))
        public boolean toggleSneak;

        /**
         * Declared as depending on toggleSneak, but the callback registered in initialize flips
         * alwaysSneak without checking that setting.
         */
        @SettingInfo(key = "toggleSneakKey", translationKey = "wish.modules.togglesprint.toggleSneakKey", defaultValue = "0", dependsOn = @Dependency(key = "toggleSneak"), order = @Order(value = 3))
        public KeyCombo toggleSneakKey;

        // ── Fly ──

        @Order(value = 10)
        public ModDescriptor flyTitle = new ModDescriptor("wish.titles.fly");

        @SettingInfo(key = "blockSprintWhenFlying", translationKey = "wish.modules.togglesprint.blockSprintWhenFlying", order = @Order(value = 11))
        public boolean blockSprintWhenFlying;

        @SettingInfo(key = "flyBoostToggle", translationKey = "wish.modules.togglesprint.flyBoostToggle", defaultValue = "false", order = @Order(value = 12))
        public boolean flyBoostToggle;

        @SettingInfo(key = "flyBoostAmount", translationKey = "wish.modules.togglesprint.flyBoostAmount", defaultValue = "1", order = @Order(value = 13))
        @Range(min = 1, max = 8)
        public int flyBoostAmount;

        // ── HUD ──

        @ConfigOption(order = @Order(value = 20))
        @HudPosition(anchor = Anchor.TOP_LEFT, offsetX = 0, offsetY = 52)
        @SettingOverrides(overrides = {@SettingOverride(key = "backgroundWidth", max = 150, defaultValue = "110"), @SettingOverride(key = "backgroundHeight", min = 10, max = 25, defaultValue = "16")})
        public HudSettings hudSettings;

        // ── Text ──

        @Order(value = 30)
        public ModDescriptor textSettingsTitle = new ModDescriptor("wish.titles.textsettings");

        @SettingInfo(key = "hideText", translationKey = "wish.modules.togglesprint.hideText", order = @Order(value = 31))
        public boolean hideText;

        /**
         * Each status text allows 0 to 32 characters; an empty one makes isTextVisible false
         * whenever getValue picks it.
         */
        @SettingInfo(key = "sneakingKeyHeldText", translationKey = "wish.modules.togglesprint.sneakingKeyHeldText", defaultValue = "Sneaking (Key Held)", order = @Order(value = 32))
        @TextLength(min = 0, max = 32)
        public String sneakingKeyHeldText;

        @SettingInfo(key = "sneakingToggledText", translationKey = "wish.modules.togglesprint.sneakingToggledText", defaultValue = "Sneaking (Toggled)", order = @Order(value = 33))
        @TextLength(min = 0, max = 32)
        public String sneakingToggledText;

        @SettingInfo(key = "sprintingKeyHeldText", translationKey = "wish.modules.togglesprint.sprintingKeyHeldText", defaultValue = "Sprinting (Key Held)", order = @Order(value = 34))
        @TextLength(min = 0, max = 32)
        public String sprintingKeyHeldText;

        @SettingInfo(key = "sprintingToggledText", translationKey = "wish.modules.togglesprint.sprintingToggledText", defaultValue = "Sprinting (Toggled)", order = @Order(value = 35))
        @TextLength(min = 0, max = 32)
        public String sprintingToggledText;

        @SettingInfo(key = "sprintingVanillaText", translationKey = "wish.modules.togglesprint.sprintingVanillaText", defaultValue = "Sprinting (Vanilla)", order = @Order(value = 36))
        @TextLength(min = 0, max = 32)
        public String sprintingVanillaText;

        @SettingInfo(key = "flyingText", translationKey = "wish.modules.togglesprint.flyingText", defaultValue = "Flying", order = @Order(value = 37))
        @TextLength(min = 0, max = 32)
        public String flyingText;

    }

    /**
     * getValue checks in a fixed order: no player, then field_7479, then method_5715, then
     * method_5624 or sprintToggled. The first match picks the text, and no match gives an empty
     * string.
     */
    public class StatusTextElement extends OverlayElement2 {

        @Override
        public Object getValue() {
            if (minecraft.field_1724 == null) {
                return "";
            }
            if (minecraft.field_1724.method_31549().field_7479) {
                // With the default text, flyBoostAmount 3 and boosting active, this yields "Flying
                // (3x)".
                return isFlyBoosting() ? config.flyingText + " (" + config.flyBoostAmount + "x)" : config.flyingText;
            }
            if (minecraft.field_1724.method_5715()) {
                // A sneak key that is currently down selects the held text; otherwise the sneaking
                // is put down to the toggle.
                return sneakKey.method_1434() ? config.sneakingKeyHeldText : config.sneakingToggledText;
            }
            if (minecraft.field_1724.method_5624() || sprintToggled) {
                // A held key wins over the toggle, and the toggle wins over vanilla: sprintToggled
                // with the sprint key up gives sprintingToggledText.
                return sprintKey.method_1434() ? config.sprintingKeyHeldText : sprintToggled ? config.sprintingToggledText : config.sprintingVanillaText;
            }
            return "";
        }

        @Override
        public void applyState(GuiContext guiFrameContext) {
            // Seeds HUD_OVERLAY with sprintingToggledText, the same text getPlaceholder returns,
            // before the base class applies its state.
            this.setValue(OverlayType.HUD_OVERLAY, ToggleSprintModule.this.config.sprintingToggledText, false);
            super.applyState(guiFrameContext);
        }

        @Override
        public String getPlaceholder() {
            return ToggleSprintModule.this.config.sprintingToggledText;
        }

        @Override
        public boolean shouldRender() {
            return !ToggleSprintModule.this.config.hideText;
        }

        @Override
        public boolean isTextVisible() {
            // Every branch of getValue returns a String, so the cast holds.
            return !((String) this.getValue()).isEmpty();
        }

        @Override
        public boolean isReversed() {
            return false;
        }

        @Override
        public HudBackgroundConfig backgroundConfig() {
            return ToggleSprintModule.this.config.hudSettings;
        }

        @Override
        public void setWidth(int width) {
            super.setWidth(width);
            this.invalidate();
        }

        @Override
        public void setHeight(int height) {
            super.setHeight(height);
            this.invalidate();
        }

        @Override
        public int getSecondValue() {
            return 150;
        }

        @Override
        public AnchoredPosition getConfig() {
            // Position data comes from the same hudSettings object that supplies the background.
            return this.backgroundConfig();
        }

    }

    public static class HudSettings extends HudBackgroundConfig {

    }
}
