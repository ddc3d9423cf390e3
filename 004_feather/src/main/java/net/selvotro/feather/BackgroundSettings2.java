/*
 * Animates class_465 screens opening and closing by sliding and scaling them with a progress value
 * that runs from 1 to 0 on open and from 0 to 1 on close. The open-screen and close-screen hooks
 * set the opening and closing flags and restart the shared Animator. On each post-render of a
 * class_465 screen, while the feature renders, the hook reads that progress and pushes one matrix
 * that offsets by the slide vector times progress and scales by one minus progress. That matrix is
 * popped either by the background-render hook or by the HUD render tail while a close is still
 * running, and transformActive ensures each push gets a single pop.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.apache.logging.log4j.Logger;

public class BackgroundSettings2 extends FeatureBase {
    private static final Logger logger = DevLog.getLogger("InventoryOpenCloseAnimations");
    /**
     * Static handle set by the injected constructor; each new construction overwrites it.
     */
    public static BackgroundSettings2 instance = null;

    private static final int GUI_WIDTH = 176;
    private static final int GUI_HEIGHT = 166;

    /**
     * The class_465 screen that last started an opening; the render tail only pops while this is
     * non-null.
     */
    private class_437 openScreen = null;
    private boolean opening = false;
    private boolean closing = false;

    private final Animator openProgress = new Animator();
    /**
     * True while a pushMatrix from applyTransform has not been popped. Every path that pops also
     * clears it, so each push is popped at most once.
     */
    private boolean transformActive = false;

    @Inject
    BackgroundSettings2(class_310 client, TaskScheduler taskScheduler) {
        super(client, taskScheduler);
        BackgroundSettings2.instance = this;
    }

    @Override
    public boolean isEnabledSetting() {
        return getSettings().openCloseAnimationsEnabled;
    }

    /**
     * Eased value at the current time in milliseconds. 1 means fully displaced, with scale 0 when
     * scaling is on, and 0 means at rest.
     */
    public float getOpenProgress() {
        return this.openProgress.getValue(Platform2.millis(), 1F);
    }

    public boolean isOpenFinished() {
        return this.openProgress.getProgress(Platform2.millis()) >= 1F;
    }

    @Override
    public void registerCallbacks() {
        ScreenEvents2.openScreenEvent.register(screen -> {
            if (!this.shouldRender()) return screen;
            // Only class_465 screens animate. The screen is returned unchanged on every path, so
            // the hook never replaces or blocks the opening.
            if (!(screen instanceof class_465)) return screen;

            this.closing = false;
            this.opening = true;
            this.openScreen = screen;

            this.startProgressAnimation(Float.valueOf(1), Float.valueOf(0));
            return screen;
        });

        ScreenEvents2.closeScreenEvent.register(() -> {
            if (!this.shouldRender()) return;
            // A close only animates after an animated open, so closing an unanimated screen, or
            // closing a second time, does nothing.
            if (!this.opening) return;

            this.opening = false;
            this.closing = true;

            this.startProgressAnimation(Integer.valueOf(0), Float.valueOf(1));
        });

        // Apply the slide and scale transform during post render
        ScreenRenderHook.POST_RENDER.register(screen -> {
            if (!this.shouldRender()) return;
            if (!(screen instanceof class_465)) return;

            // Example: slide DOWN on a 480-pixel-high window at progress 0.5 gives an offset of
            // (0, -240) and, with scaling on, a scale of 0.5.
            float progress = this.getOpenProgress();

            float[] slideOffset = this.getSlideOffset(this.getSettings().slideDirection, screen);

            float offsetX = slideOffset[0];
            float offsetY = slideOffset[1];

            // Turning slide off zeroes the offset, but scaling still follows progress.
            if (!this.getSettings().slideEnabled) {
                offsetX = 0F;
                offsetY = 0F;
            }

            float scaleX = 1F;
            float scaleY = 1F;

            if (this.getSettings().scaleEnabled) {
                scaleX = 1F - progress;
                scaleY = 1F - progress;
            }

            // The z offset of 0 and z scale of 1 leave depth untouched. The push made here must be
            // matched by exactly one of the two pops registered below.
            this.applyTransform(offsetX * progress, offsetY * progress, 0D, scaleX, scaleY, 1D);

            // Set after the push so the pop handlers know a matrix is outstanding.
            this.transformActive = true;
        });

        // Restore previous transform during render tail
        HudRenderCallback.RENDER_TAIL.register(graphics -> {
            if (!this.closing) return;
            // Pops here only while a close is still animating. Once progress reaches 1, or if no
            // screen was opened, the background hook is the one that pops.
            if (this.isOpenFinished() || this.openScreen == null) return;

            // The pop is wrapped in a pose-stack push and pop on the HUD graphics, so the HUD pose
            // is the same before and after.
            ErrorGuard.pushPoseStack(graphics);

            if (this.transformActive) {
                this.transformActive = false;
                this.popTransform();
            }

            ErrorGuard.popPoseStack();
        });

        // Restore previous transform before background gets rendered
        ScreenRenderHook.BACKGROUND_RENDER.register(screen -> {
            if (!this.transformActive) return;

            this.transformActive = false;
            this.popTransform();
        });
    }

    /**
     * Order matters: the offset comes first, then a scale about the window centre, built as
     * translate to centre, scale, translate back. Example: on a 320-wide window the centre x is
     * 160, so under scale 0.5 a point at x 160 stays put while x 0 moves to 80.
     */
    public void applyTransform(double x, double y, double z, double scaleX, double scaleY, double scaleZ) {
        ErrorGuard.pushMatrix();

        // Apply offset
        ErrorGuard.translateDouble(x, y, z);

        // Center the scale on the middle of the screen
        ErrorGuard.translate(this.client.method_22683().method_4486() / 2F, this.client.method_22683().method_4502() / 2F, 1F);
        // Scale
        ErrorGuard.scaleXYZ_d(scaleX, scaleY, scaleZ);
        // Revert centering
        ErrorGuard.translate(-this.client.method_22683().method_4486() / 2F, -this.client.method_22683().method_4502() / 2F, 1F);
    }

    public void popTransform() {
        ErrorGuard.popMatrix();
    }

    /**
     * Gives the offset at full progress. The screen starts one window height or width away on the
     * side opposite the named direction, so DOWN starts above with a negative y and moves down.
     * Returns null for a null screen or any other direction.
     */
    public float[] getSlideOffset(FeatureConfig.FeatureSettings.SlideDirection slideDirection, class_437 screen) {
        if (screen == null) return null;

        if (slideDirection == FeatureConfig.FeatureSettings.SlideDirection.DOWN) {
            return new float[]{0F, -this.client.method_22683().method_4502()};
        } else if (slideDirection == FeatureConfig.FeatureSettings.SlideDirection.UP) {
            return new float[]{0F, this.client.method_22683().method_4502()};
        } else if (slideDirection == FeatureConfig.FeatureSettings.SlideDirection.RIGHT) {
            return new float[]{-this.client.method_22683().method_4486(), 0F};
        } else if (slideDirection == FeatureConfig.FeatureSettings.SlideDirection.LEFT) {
            return new float[]{this.client.method_22683().method_4486(), 0F};
        }

        return null;
    }

    /**
     * The duration is durationSeconds converted to milliseconds, so 0.3 becomes 300 ms. The eased
     * fraction is capped at 1.
     */
    public void startProgressAnimation(Number startValue, Number endValue) {
        this.openProgress.start(Platform2.millis(), (long) (this.getSettings().durationSeconds * 1000D), startValue, progress -> Math.min(1F, this.getSettings().easing.calculate(progress.floatValue())), endValue);
    }

    @Override
    public void setEnabledSetting(boolean enabled) {
        this.getSettings().openCloseAnimationsEnabled = enabled;
    }
}
