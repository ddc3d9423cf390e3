/*
 * Implements a key-driven camera zoom. Key callbacks start and stop a zoom, and a render-tick
 * listener recomputes the public static zoomFactor from the configured start level plus scroll and
 * key offsets, optionally easing through a Tween. While zoomed, it overwrites the value behind
 * getGuiScaleOption() with a scaled copy of the value captured in startZoom and swaps the
 * smooth-camera option; stopZoom restores both, so each startZoom needs a matching stopZoom. A
 * tick listener caches whether the class_1802.field_27070 requirement is met, and startZoom does
 * nothing while it is unmet.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_3417;

@Singleton
@ModuleInfo(type = ModuleType.ZOOM, meta = @ModuleMeta(
        titleKey = "wish.modulename.zoom",
        iconUrl = "https://assets.example/assets/game/mods/zoom.svg",
        descriptionKey = "wish.moduledescription.zoom",
        tags = {}
))
public class ZoomModule extends Module<ZoomConfig> {
    // Holds 1 until a zoom is computed. While zooming or animating it is rewritten on every render
    // tick, and a non-smooth stopZoom sets it back to 1. Being static, it is shared by every
    // instance.
    public static float zoomFactor = 1;

    private final class_310 minecraft;

    private final KeyBindHandler keyBindHandler;
    // Eases between levels over 250 ms in both directions. Its onFinish is reassigned by each
    // startZoom and stopZoom.
    private final Tween tween = new Tween();

    // zoomed becomes true only once fully zoomed in, animating is true during either tween, and
    // animatingIn is true only during the zoom-in tween.
    private boolean zoomed;
    private boolean animating;
    private boolean animatingIn;

    // A value of 0 means there is no previous scroll sample, so the next elapsed time counts as
    // zero.
    private long lastScrollTime = 0;
    // Scroll delta not yet transferred into scrollZoomOffset when smoothScrollOut is on.
    private float pendingScroll = 0;
    // Both offsets are added to the start level and then rewritten by the clamps in
    // applyScrollOffset and applyKeyOffset, so they never point outside the allowed range.
    private float scrollZoomOffset;
    private float keyZoomOffset;
    // Always 1 after startZoom. It is the lower clamp for the level and the numerator of the
    // dynamic sensitivity scale.
    private double baseFov;
    // Taken from getGuiScaleOption() before zooming overwrites that option, and written back in
    // stopZoom.
    private double baseSensitivity;

    private boolean smoothCameraBefore;

    // When spyglassChecked is false, the next tick reruns hasRequiredSpyglass and stores the
    // result in spyglassAvailable.
    private boolean spyglassChecked;
    private class_1799 lastSpyglass = null;
    private boolean spyglassAvailable;

    @Inject
    ZoomModule(class_310 minecraft, KeyBindHandler keyBindHandler) {
        this.minecraft = minecraft;
        this.keyBindHandler = keyBindHandler;
    }

    @Override
    public void initialize() {
        this.keyBindHandler.register(() -> this.config.zoomKey, () -> {
                    if(!this.isEnabled()) return;
                    boolean isZooming = this.isZooming();
                    // In HOLD, a press always calls startZoom, even mid-zoom, which zeroes both
                    // offsets. In TOGGLE, a press starts a zoom when idle and stops it while
                    // zooming or animating.
                    if (this.config.zoomMode == ZoomConfig.ZoomMode.HOLD || !isZooming) {
                        this.startZoom();
                    } else if (this.config.zoomMode == ZoomConfig.ZoomMode.TOGGLE) {
                        this.stopZoom();
                    }
                },
                () -> {
                    if(!this.isEnabled()) return;
                    // Release only matters in HOLD mode.
                    if (this.config.zoomMode == ZoomConfig.ZoomMode.HOLD && this.isZooming())
                        this.stopZoom();
                });

        this.keyBindHandler.register(() -> this.config.zoomInKey, () -> {
            if(!this.isEnabled()) return;
            boolean isZooming = this.isZooming();
            if (isZooming) {
                // Presses count only while zooming. Pressing past the limit is undone by
                // applyKeyOffset on the next render tick that reaches applyFov.
                this.keyZoomOffset += (float) this.config.keyZoomAmount;
            }
        }, () -> {
        });

        // Mirror of the zoom-in key. It subtracts keyZoomAmount, and the clamp later keeps the
        // level at or above baseFov.
        this.keyBindHandler.register(() -> this.config.zoomOutKey, () -> {
            if(!this.isEnabled()) return;
            boolean isZooming = this.isZooming();
            if (isZooming) {
                this.keyZoomOffset -= (float) this.config.keyZoomAmount;
            }
        }, () -> {
        });

        TickEvents.TICK_LISTENERS.register(phase -> {
            if(!this.isEnabled()) return;

            if (this.minecraft.field_1724 != null) {
                class_1799 stack = this.minecraft.field_1724.method_6047();
                // Reruns the check when the cache is stale or the method_6047 stack differs by
                // reference from lastSpyglass. With no field_1724, the cached value is left as it
                // was.
                if (!this.spyglassChecked || stack != this.lastSpyglass) {
                    this.spyglassAvailable = this.hasRequiredSpyglass();
                    this.spyglassChecked = true;
                }
            }
        });

        ScreenUpdateListener.updateEvent.register(container -> {
            // Only an update of field_7498 on field_1724 marks the cache stale; other containers
            // are ignored.
            if (this.minecraft.field_1724 != null && this.minecraft.field_1724.field_7498 == container) {
                this.spyglassChecked = false;
                return;
            }
        });

        TickEvents.RENDER_TICK_LISTENERS.register((phase, partialTick) -> {
            if(!this.isEnabled()) return;

            // Scroll input is read only once fully zoomed, so it is ignored during either tween.
            if (this.zoomed) {
                this.handleScrollZoom();
            }
            // When neither animating nor zoomed, zoomFactor keeps whatever the last animated tick
            // produced.
            if (!this.animating && !this.zoomed) {
                return;
            }
            zoomFactor = this.computeFov();
        });
    }

    private boolean isSpyglassSatisfied() {
        // NONE passes regardless of the cached check. hasRequiredSpyglass has no NONE case and
        // would return false for it.
        return this.spyglassAvailable || this.config.spyglassRequirement == ZoomConfig.SpyglassRequirement.NONE;
    }

    private boolean hasRequiredSpyglass() {
        if (this.minecraft.field_1724 == null) {
            return false;
        }
        // Cases fall through: a wider requirement also accepts the narrower placements
        switch (this.config.spyglassRequirement) {
            case INVENTORY:
                if (ItemCounts.hasItem(this.minecraft.field_1724, class_1802.field_27070))
                    return true;
            case HOTBAR:
                if (ItemCounts.hasItemInHotbar(this.minecraft.field_1724, class_1802.field_27070))
                    return true;
            case HAND:
                // HAND, the narrowest placement, accepts class_1802.field_27070 in either
                // method_6047 or method_6079. NONE matches no case and reaches the final return
                // false.
                class_1799 main = this.minecraft.field_1724.method_6047();
                class_1799 other = this.minecraft.field_1724.method_6079();
                if (main.method_7909() == class_1802.field_27070 || other.method_7909() == class_1802.field_27070)
                    return true;
        }
        return false;
    }

    private void playZoomSound(boolean using) {
        // The 0 to 100 volume setting is scaled to 0 to 1, so 80 becomes 0.8. The using flag picks
        // between the two sounds.
        SoundUtil.playSoundAtListener(using ? class_3417.field_26972 : class_3417.field_26973, this.config.spyglassSoundVolume / 100f);
    }

    private void startZoom() {
        // Returning here leaves every field and option untouched and plays no sound.
        if (!this.isSpyglassSatisfied()) {
            return;
        }
        if (this.config.spyglassSounds) {
            this.playZoomSound(true);
        }
        // Each new zoom starts from the configured level with no leftover scroll or key offset.
        this.scrollZoomOffset = 0;
        this.keyZoomOffset = 0;
        GameOptionsWrapper options = GameOptionsWrapper.getInstance();
        this.baseFov = 1;
        // This capture must happen before applySensitivity below overwrites the same option;
        // otherwise stopZoom would restore an already scaled value.
        this.baseSensitivity = options.getGuiScaleOption().getValue();
        if (this.config.smoothZoom) {
            this.animating = true;
            this.animatingIn = true;
            // Tweens from baseFov to the start level over 250 ms. The eased progress is capped at
            // 1.
            this.tween.start(System.currentTimeMillis(), 250, (float) this.baseFov, p -> Math.min(1, this.config.smoothZoomEasing.calculate(p)), this.getStartZoomLevel());
            // zoomed is set only here when smoothing is on, so until the tween ends computeFov
            // returns the raw tween value and scroll is ignored.
            this.tween.onFinish = () -> {
                this.zoomed = true;
                this.animating = false;
                this.animatingIn = false;
            };
        } else {
            this.animating = false;
            this.zoomed = true;
            this.animatingIn = false;
        }
        // Sensitivity is set for the bare start level at once; offsets only affect it later
        // through applyFov.
        this.applySensitivity(this.getStartZoomLevel());
        // The previous setting is saved before being replaced, so stopZoom can put it back.
        this.smoothCameraBefore = options.isSmoothCamera();
        options.setSmoothCamera(this.config.smoothMovement);
    }

    private void stopZoom() {
        if (this.config.spyglassSounds) {
            this.playZoomSound(false);
        }
        // Clearing zoomed first stops scroll handling and makes computeFov follow the outgoing
        // tween.
        this.zoomed = false;
        GameOptionsWrapper options = GameOptionsWrapper.getInstance();
        if (this.config.smoothZoom) {
            this.animating = true;
            // Animates from the current zoomFactor back to 1, so a zoom-out starts where the view
            // currently is.
            this.tween.start(Platform2.millis(), 250, ZoomModule.zoomFactor, p -> Math.min(1, this.config.smoothZoomEasing.calculate(p)), 1);
            this.tween.onFinish = () -> this.animating = false;
        } else {
            this.animating = false;
            ZoomModule.zoomFactor = 1;
        }
        // Dropping unapplied scroll keeps it from leaking into the next zoom. The offsets
        // themselves are zeroed in startZoom.
        this.pendingScroll = 0;
        options.getGuiScaleOption().setValue(this.baseSensitivity);
        options.setSmoothCamera(this.smoothCameraBefore);
        MinecraftHelper.reloadWorldRenderer();
    }

    private void handleScrollZoom() {
        if (this.config.scrollZoom) {
            double dWheel = MouseHelper.getScrollDelta();
            float modChange = 0;
            long millis = 0;
            // The clock is read only in smooth mode. Otherwise lastScrollTime is stored as 0, so
            // turning smoothing on later starts with a zero elapsed time.
            if (this.config.smoothScrollOut) {
                millis = Platform2.millis();
            }
            if (dWheel != 0) {
                modChange = (float) (this.config.scrollSensitivity * dWheel);
            }
            if (this.config.smoothScrollOut) {
                this.pendingScroll += modChange;
                long diff = millis - this.lastScrollTime;
                // On the first sample nothing moves; only the timestamp is recorded.
                if (this.lastScrollTime == 0) {
                    diff = 0;
                }
                // change is the fraction of 125 ms that has elapsed. Example: with pendingScroll
                // 0.5 and 25 ms elapsed, change is 0.2, scrollZoomOffset grows by 0.1, and
                // pendingScroll drops to 0.4. Once 125 ms or more has elapsed, amount covers the
                // whole pending value and it is zeroed.
                float change = diff / 125.0f;
                if (this.pendingScroll != 0) {
                    this.scrollZoomOffset += this.pendingScroll * change;
                }
                float amount = change * this.pendingScroll;
                boolean done = Math.abs(amount) >= Math.abs(this.pendingScroll);
                if (done) {
                    this.pendingScroll = 0;
                } else {
                    this.pendingScroll -= change * this.pendingScroll;
                }
            } else {
                // Without smoothing, the delta applies at once: a delta of 1 with
                // scrollSensitivity 0.5 adds 0.5.
                this.scrollZoomOffset += modChange;
            }
            this.lastScrollTime = millis;
        }
    }

    private float computeFov() {
        float zoomLevel = this.getStartZoomLevel();
        // With smoothing, the tween value is returned until the zoom-in has finished and zoomed is
        // set. After that the offset-adjusted start level takes over. During a zoom-out, zoomed is
        // false, so the tween value is returned.
        if (this.config.smoothZoom) {
            float newFOV = this.tween.currentValue(1);
            if (this.tween.isFinished() && this.zoomed) {
                return this.applyFov(zoomLevel);
            }
            return newFOV;
        }
        return this.applyFov(zoomLevel);
    }

    private float applyFov(float currentFOV) {
        currentFOV = this.applyZoomOffsets(currentFOV);
        // With smoothing, sensitivity follows the tween's target rather than the offset-adjusted
        // level, so scroll and key offsets leave it unchanged. Without smoothing, it tracks the
        // adjusted level.
        if (this.config.smoothZoom) {
            this.applySensitivity((Float) this.tween.to);
        } else {
            this.applySensitivity(currentFOV);
        }
        return currentFOV;
    }

    private float applyZoomOffsets(float currentFOV) {
        return this.applyKeyOffset(this.applyScrollOffset(currentFOV));
    }

    private float applyScrollOffset(float currentFOV) {
        // The result is clamped to between baseFov and 20, and the offset is rewritten to match.
        // Example: 12.08 plus an offset of 10 clamps to 20 and stores 7.92, so scrolling back
        // responds immediately instead of first eating the excess.
        float modifiedFOV = (float) Math.min(Math.max(currentFOV + this.scrollZoomOffset, this.baseFov), 20);
        this.scrollZoomOffset = modifiedFOV - currentFOV;
        return modifiedFOV;
    }

    private float applyKeyOffset(float currentFOV) {
        // The key offset is measured from the scroll-adjusted level and gets the same clamp, so
        // the combined level stays within baseFov to 20.
        float modifiedFOV = (float) Math.min(Math.max(currentFOV + this.keyZoomOffset, this.baseFov), 20);
        this.keyZoomOffset = modifiedFOV - currentFOV;
        return modifiedFOV;
    }

    private void applySensitivity(float currentFOV) {
        double zoomPercentage = this.computeSensitivityScale(currentFOV);
        // Example: DYNAMIC mode at level 12.08 gives a scale of about 0.083. Without
        // smoothMovement that is the modifier; with it the scale is multiplied by 4 to about 0.33.
        // Both are capped at 1, then multiplied by staticSensitivity/100.
        double modifier = this.config.smoothMovement ? Math.min(4 * zoomPercentage, 1) : Math.min(zoomPercentage, 1);
        modifier *= this.config.staticSensitivity / 100;
        GameOptionsWrapper.getInstance().getGuiScaleOption().setValue(this.baseSensitivity * modifier);
    }

    private double computeSensitivityScale(float currentFOV) {
        if (this.config.sensitivityMode == ZoomConfig.SensitivityMode.STATIC) {
            return 1;
        }
        // Since baseFov is 1, this is 1/currentFOV, so level 4 gives 0.25.
        return this.baseFov / currentFOV;
    }

    private float getStartZoomLevel() {
        // Maps the 20 to 95 setting onto about 3.16 to 15. The default of 76.5 gives 76.5/95 × 15
        // ≈ 12.08.
        return (float) this.config.startZoomLevel / 95 * 15;
    }

    public boolean isZooming() {
        // True during both tweens as well, so the key handlers treat an animation as an active
        // zoom.
        return this.animating || this.zoomed;
    }

    public boolean isZoomed() {
        return this.zoomed;
    }

    public boolean isAnimatingIn() {
        return this.animatingIn;
    }

    @Override
    public void onReset() {
        // Forces hasRequiredSpyglass to run again on the next enabled tick.
        this.spyglassChecked = false;
    }

    public static final class ZoomConfig extends ModuleConfig {

        @Order(index = 0)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        @SettingInfo(
                id = "zoomMode",
                titleKey = "wish.modules.zoom.zoomMode",
                defaultValue = "hold",
                order = @Order(index = 1)
        )
        public ZoomMode zoomMode;

        @SettingInfo(
                id = "keyZoom",
                titleKey = "wish.modules.zoom.keyZoom",
                defaultValue = "0",
                order = @Order(index = 2)
        )
        public KeyCombo zoomKey;

        /**
         * Converted to a zoom level by getStartZoomLevel rather than used directly.
         */
        @SettingInfo(
                id = "startZoomLevel",
                titleKey = "wish.modules.zoom.startZoomLevel",
                defaultValue = "76.5",
                order = @Order(index = 3)
        )
        @Range(min = 20, max = 95)
        public double startZoomLevel;

        @SettingInfo(
                id = "sensitivityMode",
                titleKey = "wish.modules.zoom.sensitivityMode",
                defaultValue = "dynamic",
                order = @Order(index = 4)
        )
        public SensitivityMode sensitivityMode;

        /**
         * A percentage applied in both sensitivity modes. At 100 the scale is unchanged, and at 0
         * the sensitivity becomes zero while zoomed.
         */
        @SettingInfo(
                id = "staticMovementSensitivity",
                titleKey = "wish.modules.zoom.staticMovementSensitivity",
                defaultValue = "100",
                order = @Order(index = 5)
        )
        @Range(min = 0, max = 100)
        public double staticSensitivity;

        @Order(index = 10)
        public ModDescriptor scrollTitle = new ModDescriptor("wish.titles.zoom.scroll");

        @SettingInfo(
                id = "scrollZoom",
                titleKey = "wish.modules.zoom.scrollZoom",
                defaultValue = "true",
                order = @Order(index = 11)
        )
        public boolean scrollZoom;

        /**
         * Multiplied by the raw scroll delta to give the level change.
         */
        @SettingInfo(
                id = "scrollSensitivity",
                titleKey = "wish.modules.zoom.scrollSensitivity",
                defaultValue = "0.5",
                order = @Order(index = 12)
        )
        @Range(min = 0.1, max = 1, step = 0.05)
        public double scrollSensitivity;

        @SettingInfo(
                id = "smoothScrollOut",
                titleKey = "wish.modules.zoom.smoothScrollOut",
                defaultValue = "true",
                order = @Order(index = 13)
        )
        public boolean smoothScrollOut;

        @Order(index = 20)
        public ModDescriptor keysTitle = new ModDescriptor("wish.titles.zoom.keys");

        @SettingInfo(
                id = "keyZoomIn",
                titleKey = "wish.modules.zoom.keyZoomIn",
                defaultValue = "0",
                order = @Order(index = 21)
        )
        @FieldMarker
        public KeyCombo zoomInKey;

        @SettingInfo(
                id = "keyZoomOut",
                titleKey = "wish.modules.zoom.keyZoomOut",
                defaultValue = "0",
                order = @Order(index = 22)
        )
        @FieldMarker
        public KeyCombo zoomOutKey;

        /**
         * Added or subtracted on each zoom-in or zoom-out key press.
         */
        @SettingInfo(
                id = "keyZoomAmount",
                titleKey = "wish.modules.zoom.keyZoomAmount",
                defaultValue = "0.5",
                order = @Order(index = 23)
        )
        @Range(min = 0.1, max = 1, step = 0.05)
        public double keyZoomAmount;

        @Order(index = 30)
        public ModDescriptor smoothTitle = new ModDescriptor("wish.titles.zoom.smooth");

        @SettingInfo(
                id = "smoothZoom",
                titleKey = "wish.modules.zoom.smoothZoom",
                defaultValue = "true",
                order = @Order(index = 31)
        )
        public boolean smoothZoom;

        /**
         * Its output is capped at 1 inside both tween progress lambdas.
         */
        @SettingInfo(
                id = "smoothZoomEasing",
                titleKey = "wish.modules.zoom.smoothZoomEasing",
                defaultValue = "outQuint",
                order = @Order(index = 32)
        )
        public EasingFunction smoothZoomEasing;

        /**
         * Turns on the smooth-camera option during the zoom and quadruples the dynamic sensitivity
         * scale before the cap at 1.
         */
        @SettingInfo(
                id = "smoothMovement",
                titleKey = "wish.modules.zoom.smoothMovement",
                defaultValue = "false",
                order = @Order(index = 33)
        )
        public boolean smoothMovement;

        @Order(index = 50)
        public ModDescriptor spyglassTitle = new ModDescriptor("wish.titles.zoom.spyglass");

        /**
         * Evaluated by hasRequiredSpyglass with fall-through, so each level also accepts the
         * narrower placements.
         */
        @SettingInfo(
                id = "spyglassRequirement",
                titleKey = "wish.modules.zoom.spyglassRequirement",
                defaultValue = "none",
                order = @Order(index = 51)
        )
        public SpyglassRequirement spyglassRequirement;

        @SettingInfo(
                id = "spyglassTexture",
                titleKey = "wish.modules.zoom.spyglassTexture",
                defaultValue = "no_change",
                order = @Order(index = 52)
        )
        public SpyglassTexture spyglassTexture;

        @SettingInfo(
                id = "spyglassSounds",
                titleKey = "wish.modules.zoom.spyglassSounds",
                defaultValue = "false",
                order = @Order(index = 53)
        )
        public boolean spyglassSounds;

        /**
         * Divided by 100 before being passed to SoundUtil.
         */
        @SettingInfo(
                id = "spyglassSoundVolume",
                titleKey = "wish.modules.zoom.spyglassSoundVolume",
                defaultValue = "80",
                dependsOn = @Dependency(id = "spyglassSounds"),
                order = @Order(index = 54)
        )
        @Step(1)
        public int spyglassSoundVolume;

        public enum SpyglassRequirement {
            @EnumOption(id = "none", titleKey = "wish.commonterm.none")
            NONE,
            @EnumOption(id = "inventory", titleKey = "wish.modules.zoom.SpyglassRequirement.inventory")
            INVENTORY,
            @EnumOption(id = "hotbar", titleKey = "wish.modules.zoom.SpyglassRequirement.hotbar")
            HOTBAR,
            @EnumOption(id = "hand", titleKey = "wish.modules.zoom.SpyglassRequirement.hand")
            HAND;

        }

        public enum SpyglassTexture {
            @EnumOption(id = "no_change", titleKey = "wish.modules.zoom.SpyglassTexture.no_change")
            NO_CHANGE,
            @EnumOption(id = "none", titleKey = "wish.commonterm.none")
            NONE,
            @EnumOption(id = "spyglass", titleKey = "wish.modules.zoom.SpyglassTexture.spyglass")
            SPYGLASS;
        }

        public enum ZoomMode {
            @EnumOption(id = "hold", titleKey = "wish.modules.zoom.ZoomMode.hold")
            HOLD,
            @EnumOption(id = "toggle", titleKey = "wish.modules.zoom.ZoomMode.toggle")
            TOGGLE;

        }

        public enum SensitivityMode {
            @EnumOption(id = "static", titleKey = "wish.commonterm.static")
            STATIC,
            @EnumOption(id = "dynamic", titleKey = "wish.commonterm.dynamic")
            DYNAMIC;

        }

    }

}
