/*
 * Zooms the view while a key is held or toggled, animating the zoom level and scaling down the
 * getBrightnessOption value for the zoom's duration. Key callbacks start and stop the zoom and
 * shift scrollOffset. A render-tick listener reads the wheel and writes the result to the shared
 * static currentZoom, clamped between 1 and 20 with the offsets added. startZoom saves the
 * getBrightnessOption value and visibility flag that stopZoom restores, so the two must pair. A
 * game-tick listener caches whether the spyglassRequirement item check passes, and startZoom
 * refuses to begin when it does not.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_3417;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.ZOOM,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.zoom",
                iconUrl = "https://assets.modcdn.example/game/mods/zoom.svg",
                description = "feather.moduledescription.zoom",
                sides = {}
        )
)
public class ZoomModule extends ModBase<ZoomModule.ZoomSettings> {

    // Shared zoom factor, 1.0 when not zoomed; written by the render-tick listener and by
    // stopZoom.
    public static float currentZoom = 1.0F;

    private final class_310 client;

    private final KeybindHandler keyHandler;

    // Drives the 250 ms ease from 1 to the target on start, and from currentZoom back to 1 on
    // stop.
    private final Tween zoomAnimator;

    // zoomHeld is true once the zoom is fully in. zoomAnimating is true while either transition
    // runs. zoomTransitioning is set only for the zoom-in transition. isZooming is true if either
    // of the first two is.
    private boolean zoomHeld;
    private boolean zoomAnimating;
    private boolean zoomTransitioning;

    // Time of the previous updateScrollZoom call, or 0 if smoothScrollOut was off then; a 0 makes
    // the next elapsed time count as zero.
    private long lastScrollTime = 0;

    // Scroll input not yet moved into scrollOffset under smoothScrollOut; it drains over later
    // frames.
    private float scrollVelocity = 0.0F;

    // Amounts added to the target zoom. scrollOffset collects wheel and key input, and clamping
    // rewrites both offsets to keep the sum between baseZoom and 20.
    private float zoomOffset;
    private float scrollOffset;
    private double baseZoom;
    // The getBrightnessOption value captured in startZoom; applySensitivity scales from it and
    // stopZoom writes it back.
    private double savedSensitivity;
    private boolean savedSmoothMovement;
    // When false, the tick listener rechecks the item requirement; it is cleared by a matching
    // menu update and by onConfigReset.
    private boolean spyglassPending;
    private class_1799 heldStack = null;
    private boolean spyglassAllowed;

    @Inject
    ZoomModule(class_310 client, KeybindHandler keyHandler) {
        this.zoomAnimator = new Tween();
        this.client = client;
        this.keyHandler = keyHandler;
    }

    @Override
    public void initialize() {
        // In HOLD mode every press calls startZoom. In TOGGLE mode a press starts the zoom when
        // idle and stops it when zooming, including mid-animation.
        this.keyHandler.addKeybindWithRelease(
                () -> this.settings.keyZoom, () -> {
                    if (!this.isEnabled()) {
                        return;
                    }
                    boolean zooming = this.isZooming();
                    if (this.settings.zoomMode == ZoomSettings.ZoomMode.HOLD || !zooming) {
                        this.startZoom();
                    } else if (this.settings.zoomMode == ZoomSettings.ZoomMode.TOGGLE) {
                        this.stopZoom();
                    }
                }, () -> {
                    if (!this.isEnabled()) {
                        return;
                    }

                    // Release matters only in HOLD mode; in TOGGLE mode the zoom stays until the
                    // next press.
                    if (this.settings.zoomMode == ZoomSettings.ZoomMode.HOLD && this.isZooming()) {
                        this.stopZoom();
                    }
                });

        this.keyHandler.addKeybindWithRelease(
                () -> this.settings.keyZoomIn, () -> {
                    if (!this.isEnabled()) {
                        return;
                    }

                    // Only counted while zooming, and startZoom zeroes scrollOffset, so key
                    // presses never carry over between zooms.
                    if (this.isZooming()) {
                        this.scrollOffset += this.settings.keyZoomAmount;
                    }
                }, () -> {
                });

        this.keyHandler.addKeybindWithRelease(
                () -> this.settings.keyZoomOut, () -> {
                    if (!this.isEnabled()) {
                        return;
                    }

                    if (this.isZooming()) {
                        this.scrollOffset -= this.settings.keyZoomAmount;
                    }
                }, () -> {
                });

        TickEvents.TICK_LISTENERS.addListener(tick -> {
            if (!this.isEnabled()) {
                return;
            }

            if (this.client.field_1724 != null) {
                class_1799 stack = this.client.field_1724.method_6047();
                // Recomputes spyglassAllowed when spyglassPending was cleared or the main-hand
                // stack is not the same object as heldStack.
                if (!this.spyglassPending || stack != this.heldStack) {
                    this.spyglassAllowed = this.hasRequiredItem();
                    this.spyglassPending = true;
                }
            }
        });

        MenuUpdateListener.updateEvent.register(screen -> {
            // Only an update for the player's own field_7498 clears the cache.
            if (this.client.field_1724 != null && this.client.field_1724.field_7498 == screen) {
                this.spyglassPending = false;
            }
        });

        TickEvents.RENDER_TICK_LISTENERS.addListener((tick, partialTicks) -> {
            if (!this.isEnabled()) {
                return;
            }

            // Wheel input is read only once fully zoomed in, not during either transition.
            if (this.zoomHeld) {
                this.updateScrollZoom();
            }

            // When idle, currentZoom is left as it is; this is why stopZoom sets it to 1 itself in
            // the non-smooth case.
            if (!this.zoomAnimating && !this.zoomHeld) {
                return;
            }

            ZoomModule.currentZoom = this.computeZoom();
        });
    }

    // The NONE check is needed because hasRequiredItem returns false for NONE.
    private boolean canShowSpyglass() {
        return this.spyglassAllowed || this.settings.spyglassRequirement == ZoomSettings.SpyglassRequirement.NONE;
    }

    private boolean hasRequiredItem() {
        if (client.field_1724 == null) {
            return false;
        }

        // Each requirement also accepts the narrower ones below it
        switch (this.settings.spyglassRequirement) {
            case INVENTORY:
                if (ItemCounts.hasItem(client.field_1724, class_1802.field_27070)) {
                    return true;
                }
            case HOTBAR:
                if (ItemCounts.hasItemInHotbar(client.field_1724, class_1802.field_27070)) {
                    return true;
                }
            case HAND:
                class_1799 mainHand = this.client.field_1724.method_6047();
                class_1799 offHand = this.client.field_1724.method_6079();
                if (mainHand.method_7909() == class_1802.field_27070
                        || offHand.method_7909() == class_1802.field_27070
                ) {
                    return true;
                }
                break;
            // NONE arrives here and gives false.
            default:
                break;
        }
        return false;
    }

    // The volume setting is a percentage, so 80 plays at 0.8; field_26972 is used when opening and
    // field_26973 when closing.
    private void playSpyglassSound(boolean open) {
        SoundPlayer.playSoundAtListener(open ? class_3417.field_26972 : class_3417.field_26973,
                this.settings.spyglassSoundVolume / 100.0F);
    }

    // Returns with no sound and no state change when the requirement is not met. Offsets are
    // zeroed and baseZoom set to 1, so each zoom starts from the configured target.
    private void startZoom() {
        if (!this.canShowSpyglass()) {
            return;
        }

        if (this.settings.spyglassSounds) {
            this.playSpyglassSound(true);
        }

        this.zoomOffset = 0.0F;
        this.scrollOffset = 0.0F;
        GameOptionsWrapper options = GameOptionsWrapper.getInstance();
        this.baseZoom = 1.0F;
        // Read before applySensitivity below, which writes savedSensitivity times the zoom factor
        // into this same option.
        this.savedSensitivity = options.getBrightnessOption().getValue();

        if (this.settings.smoothZoom) {
            this.zoomAnimating = true;
            this.zoomTransitioning = true;
            // Easing output is capped at 1, so the tween does not pass the target; zoomHeld is set
            // only when it completes.
            this.zoomAnimator.reset(System.currentTimeMillis(), 250L, (float) this.baseZoom, (t) -> Math.min(1.0F,
                            this.settings.smoothZoomEasing.calculate(t.floatValue())), this.getZoomTarget());
            this.zoomAnimator.onComplete = () -> {
                this.zoomHeld = true;
                this.zoomAnimating = false;
                this.zoomTransitioning = false;
            };
        } else {
            this.zoomAnimating = false;
            this.zoomHeld = true;
            this.zoomTransitioning = false;
        }

        // Sensitivity is set for the final target at once, not stepped with the animation.
        this.applySensitivity(this.getZoomTarget());
        this.savedSmoothMovement = options.getVisibilityFlag();
        // stopZoom puts the saved visibility flag back.
        options.setVisibilityFlag(this.settings.smoothMovement);
    }

    // Can run mid zoom-in. The smooth path starts from the current currentZoom, and assigning
    // onComplete replaces the zoom-in callback, so zoomHeld is not set again.
    private void stopZoom() {
        if (this.settings.spyglassSounds) {
            this.playSpyglassSound(false);
        }

        this.zoomHeld = false;
        GameOptionsWrapper options = GameOptionsWrapper.getInstance();

        if (this.settings.smoothZoom) {
            this.zoomAnimating = true;
            this.zoomAnimator.reset(DesktopHelper.getTimeMillis(), 250L, ZoomModule.currentZoom,
                    (t) -> Math.min(1.0F, this.settings.smoothZoomEasing.calculate(t.floatValue())),
                    1.0F);
            this.zoomAnimator.onComplete = () -> this.zoomAnimating = false;
        } else {
            this.zoomAnimating = false;
            ZoomModule.currentZoom = 1.0F;
        }

        // Pending smooth-scroll velocity is dropped so it cannot carry into the next zoom.
        this.scrollVelocity = 0.0F;
        options.getBrightnessOption().setValue(this.savedSensitivity);
        options.setVisibilityFlag(this.savedSmoothMovement);
        this.client.field_1769.method_3292();
    }

    // Each wheel step adds scrollSensitivity times the wheel offset, so one notch at the default
    // adds 0.5. With smoothScrollOut, the amount goes into scrollVelocity instead. Each frame then
    // moves scrollOffset by velocity times elapsed/125 ms and shrinks velocity by the same
    // fraction: velocity 0.5 with 25 ms elapsed adds 0.1 and leaves 0.4. At 125 ms or more the
    // fraction reaches 1 and velocity is zeroed.
    private void updateScrollZoom() {
        if (this.settings.scrollZoom) {
            double delta = MouseHelper.getWheelOffset();
            float offset = 0.0F;
            long now = 0L;
            if (this.settings.smoothScrollOut) {
                now = DesktopHelper.getTimeMillis();
            }
            if (delta != 0.0D) {
                offset = (float) (this.settings.scrollSensitivity * delta);
            }
            if (this.settings.smoothScrollOut) {
                this.scrollVelocity += offset;
                long elapsed = now - this.lastScrollTime;
                // A first call with no earlier time moves nothing this frame.
                if (this.lastScrollTime == 0L) {
                    elapsed = 0L;
                }
                float elapsedSeconds = elapsed / 125.0F;
                if (this.scrollVelocity != 0.0F) {
                    this.scrollOffset += this.scrollVelocity * elapsedSeconds;
                }
                if (Math.abs(elapsedSeconds * this.scrollVelocity) >= Math.abs(this.scrollVelocity)) {
                    this.scrollVelocity = 0.0F;
                } else {
                    this.scrollVelocity -= elapsedSeconds * this.scrollVelocity;
                }
            } else {
                this.scrollOffset += offset;
            }
            this.lastScrollTime = now;
        }
    }

    // In smooth mode the tween value is returned until the tween has finished and zoomHeld is set;
    // after that, the clamped target with offsets is used. During zoom-out zoomHeld is false, so
    // the tween value is used throughout.
    private float computeZoom() {
        float target = this.getZoomTarget();
        if (this.settings.smoothZoom) {
            float animated = this.zoomAnimator.valueNow(1.0F);
            if (this.zoomAnimator.isFinished() && this.zoomHeld) {
                return this.applyZoom(target);
            }
            return animated;
        }
        return this.applyZoom(target);
    }

    private float applyZoom(float zoom) {
        float clamped = this.clampZoom(zoom);
        if (this.settings.smoothZoom) {
            // In smooth mode sensitivity follows the tween's end value, so scroll and key offsets
            // leave it unchanged; otherwise it follows the clamped zoom.
            this.applySensitivity((Float) this.zoomAnimator.toValue);
        } else {
            this.applySensitivity(clamped);
        }
        return clamped;
    }

    // zoomOffset is applied first and scrollOffset second, each clamped between baseZoom and 20.
    // Rewriting an offset to the part that fit keeps it from growing past the limit. For example,
    // with target 12.08 and scrollOffset 10, the sum 22.08 clamps to 20 and scrollOffset becomes
    // 7.92, so scrolling back takes effect at once.
    private float clampZoom(float zoom) {
        return this.clampScrollOffset(this.clampZoomOffset(zoom));
    }

    private float clampZoomOffset(float zoom) {
        float clamped = (float) Math.min(Math.max(zoom + this.zoomOffset, this.baseZoom), 20.0D);
        this.zoomOffset = clamped - zoom;
        return clamped;
    }

    private float clampScrollOffset(float zoom) {
        float clamped = (float) Math.min(Math.max(zoom + this.scrollOffset, this.baseZoom), 20.0D);
        this.scrollOffset = clamped - zoom;
        return clamped;
    }

    // Dynamic mode gives baseZoom over zoom, so 1/12.08 ≈ 0.083, and smoothMovement multiplies
    // that by 4 (≈ 0.33); both results cap at 1. staticMovementSensitivity then scales the factor
    // in either mode, so 50 halves it, and the option becomes savedSensitivity times the factor.
    private void applySensitivity(float zoom) {
        double sensitivity = this.sensitivityFactor(zoom);
        double factor = this.settings.smoothMovement ? Math.min(4.0D * sensitivity, 1.0D)
                : Math.min(sensitivity, 1.0D);
        factor *= this.settings.staticMovementSensitivity / 100.0D;
        GameOptionsWrapper.getInstance().getBrightnessOption().setValue(this.savedSensitivity * factor);
    }

    private double sensitivityFactor(float zoom) {
        return this.settings.sensitivityMode == ZoomSettings.SensitivityMode.STATIC ? 1.0D : this.baseZoom / zoom;
    }

    // Maps the 20..95 start level setting onto the zoom factor
    private float getZoomTarget() {
        // The default of 76.5 gives 76.5 / 95 × 15 ≈ 12.08, and the range ends give about 3.16 and
        // 15.
        return (float) this.settings.startZoomLevel / 95.0F * 15.0F;
    }

    public boolean isZooming() {
        return this.zoomAnimating || this.zoomHeld;
    }

    public boolean isHoldingZoom() {
        return this.zoomHeld;
    }

    public boolean isSmoothTransitioning() {
        return this.zoomTransitioning;
    }

    // A reset may change spyglassRequirement, so the cached check is redone on the next tick.
    @Override
    public void onConfigReset() {
        this.spyglassPending = false;
    }

    public static final class ZoomSettings extends ModuleConfig {
        @Order(0)
        public ModInfo title = new ModInfo("feather.titles.general");
        @SettingInfo(
                key = "zoomMode",
                translationKey = "feather.modules.zoom.zoomMode",
                defaultValue = "hold",
                order = @Order(1)
        )
        public ZoomMode zoomMode;

        @SettingInfo(
                key = "keyZoom",
                translationKey = "feather.modules.zoom.keyZoom",
                defaultValue = "0",
                order = @Order(2)
        )
        public KeyCombination keyZoom;

        /**
         * Not a zoom factor itself; getZoomTarget converts it.
         */
        @SettingInfo(
                key = "startZoomLevel",
                translationKey = "feather.modules.zoom.startZoomLevel",
                defaultValue = "76.5",
                order = @Order(3)
        )
        @Range(min = 20, max = 95)
        public double startZoomLevel;

        @SettingInfo(
                key = "sensitivityMode",
                translationKey = "feather.modules.zoom.sensitivityMode",
                defaultValue = "dynamic",
                order = @Order(4)
        )
        public SensitivityMode sensitivityMode;

        /**
         * A percentage applied in applySensitivity in both sensitivity modes; 0 sets the option to
         * zero while zoomed.
         */
        @SettingInfo(
                key = "staticMovementSensitivity",
                translationKey = "feather.modules.zoom.staticMovementSensitivity",
                defaultValue = "100",
                order = @Order(5)
        )
        @Range(min = 0, max = 100)
        public double staticMovementSensitivity;

        @Order(10)
        public ModInfo scrollTitle = new ModInfo("feather.titles.zoom.scroll");
        @SettingInfo(
                key = "scrollZoom",
                translationKey = "feather.modules.zoom.scrollZoom",
                defaultValue = "true",
                order = @Order(11)
        )
        public boolean scrollZoom;
        /**
         * Multiplies the raw wheel offset in updateScrollZoom.
         */
        @SettingInfo(
                key = "scrollSensitivity",
                translationKey = "feather.modules.zoom.scrollSensitivity",
                defaultValue = "0.5",
                order = @Order(12)
        )
        @Range(min = 0.1, max = 1, step = 0.05)
        public double scrollSensitivity;
        @SettingInfo(
                key = "smoothScrollOut",
                translationKey = "feather.modules.zoom.smoothScrollOut",
                defaultValue = "true",
                order = @Order(13)
        )
        public boolean smoothScrollOut;

        @Order(20)
        public ModInfo keysTitle = new ModInfo("feather.titles.zoom.keys");
        @SettingInfo(
                key = "keyZoomIn",
                translationKey = "feather.modules.zoom.keyZoomIn",
                defaultValue = "0",
                order = @Order(21)
        )
        @FieldOnly
        public KeyCombination keyZoomIn;
        @SettingInfo(
                key = "keyZoomOut",
                translationKey = "feather.modules.zoom.keyZoomOut",
                defaultValue = "0",
                order = @Order(22)
        )
        @FieldOnly
        public KeyCombination keyZoomOut;
        /**
         * Added to or taken from scrollOffset on each press of keyZoomIn or keyZoomOut.
         */
        @SettingInfo(
                key = "keyZoomAmount",
                translationKey = "feather.modules.zoom.keyZoomAmount",
                defaultValue = "0.5",
                order = @Order(23)
        )
        @Range(min = 0.1, max = 1, step = 0.05)
        public double keyZoomAmount;

        @Order(30)
        public ModInfo smoothTitle = new ModInfo("feather.titles.zoom.smooth");
        @SettingInfo(
                key = "smoothZoom",
                translationKey = "feather.modules.zoom.smoothZoom",
                defaultValue = "true",
                order = @Order(31)
        )
        public boolean smoothZoom;
        /**
         * Applied to the tween's progress, with its output capped at 1.
         */
        @SettingInfo(
                key = "smoothZoomEasing",
                translationKey = "feather.modules.zoom.smoothZoomEasing",
                defaultValue = "outQuint",
                order = @Order(32)
        )
        public EasingFunction smoothZoomEasing;

        /**
         * Written into the visibility flag during the zoom, and it also raises the dynamic
         * sensitivity factor fourfold before the cap.
         */
        @SettingInfo(
                key = "smoothMovement",
                translationKey = "feather.modules.zoom.smoothMovement",
                defaultValue = "false",
                order = @Order(33)
        )
        public boolean smoothMovement;

        @Order(50)
        public ModInfo spyglassTitle = new ModInfo("feather.titles.zoom.spyglass");
        @SettingInfo(
                key = "spyglassRequirement",
                translationKey = "feather.modules.zoom.spyglassRequirement",
                defaultValue = "none",
                order = @Order(51)
        )
        public SpyglassRequirement spyglassRequirement;
        @SettingInfo(
                key = "spyglassTexture",
                translationKey = "feather.modules.zoom.spyglassTexture",
                defaultValue = "no_change",
                order = @Order(52)
        )
        public SpyglassTexture spyglassTexture;
        @SettingInfo(
                key = "spyglassSounds",
                translationKey = "feather.modules.zoom.spyglassSounds",
                defaultValue = "false",
                order = @Order(53)
        )
        public boolean spyglassSounds;
        /**
         * Only a minimum of 1 is set; the value is divided by 100 to give the played volume.
         */
        @SettingInfo(
                key = "spyglassSoundVolume",
                translationKey = "feather.modules.zoom.spyglassSoundVolume",
                order = @Order(54),
                defaultValue = "80",
                dependsOn = @Dependency(key = "spyglassSounds")
        )
        @Range(min = 1)
        public int spyglassSoundVolume;

        public enum ZoomMode {
            @EnumOption(key = "hold", translationKey = "feather.modules.zoom.ZoomMode.hold")
            HOLD,
            @EnumOption(key = "toggle", translationKey = "feather.modules.zoom.ZoomMode.toggle")
            TOGGLE
        }

        public enum SensitivityMode {
            @EnumOption(key = "static", translationKey = "feather.commonterm.static")
            STATIC,
            @EnumOption(key = "dynamic", translationKey = "feather.commonterm.dynamic")
            DYNAMIC
        }

        /**
         * Ordered from widest to narrowest, matching the fall-through in hasRequiredItem.
         */
        public enum SpyglassRequirement {
            @EnumOption(key = "none", translationKey = "feather.commonterm.none")
            NONE,
            @EnumOption(key = "inventory", translationKey = "feather.modules.zoom.SpyglassRequirement.inventory")
            INVENTORY,
            @EnumOption(key = "hotbar", translationKey = "feather.modules.zoom.SpyglassRequirement.hotbar")
            HOTBAR,
            @EnumOption(key = "hand", translationKey = "feather.modules.zoom.SpyglassRequirement.hand")
            HAND
        }

        public enum SpyglassTexture {
            @EnumOption(key = "no_change", translationKey = "feather.modules.zoom.SpyglassTexture.no_change")
            NO_CHANGE,
            @EnumOption(key = "none", translationKey = "feather.commonterm.none")
            NONE,
            @EnumOption(key = "spyglass", translationKey = "feather.modules.zoom.SpyglassTexture.spyglass")
            SPYGLASS
        }
    }
}
