package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;

/**
 * Slides and/or scales class_465 screens while they open and close, driven by one Tween.
 */
public class InventoryAnimationHandler extends AbstractFeatherModule {

    /**
     * The constructor assigns this, so it holds the most recently constructed instance.
     */
    public static InventoryAnimationHandler instance = null;

    private class_437 currentScreen = null;
    private boolean pendingOpen = false;
    private boolean closing = false;
    private final Tween animation = new Tween();
    /**
     * Set when afterRender pushed one matrix; the matching pop clears it, so it runs once.
     */
    private boolean animating = false;

    @Inject
    InventoryAnimationHandler(class_310 minecraft, TaskScheduler scheduler) {
        super(minecraft, scheduler);
        instance = this;
    }

    @Override
    public boolean isValid() {
        return this.getShader().inventoryOpenCloseAnimations;
    }

    @Override
    public void setVisible(boolean enabled) {
        this.getShader().inventoryOpenCloseAnimations = enabled;
    }

    public boolean isEnabled() {
        return this.isEnabled3();
    }

    /**
     * 1 while fully offset, 0 once in place.
     */
    public float getProgress() {
        return this.animation.valueAt(DesktopHelper.getTimeMillis(), 1.0F);
    }

    public boolean isFullyOpen() {
        return this.animation.progressAt(DesktopHelper.getTimeMillis()) >= 1.0F;
    }

    @Override
    public void initialize() {
        // Only class_465 screens start an animation. Every screen is returned unchanged.
        ScreenEvents2.OPEN_SCREEN_EVENT.register((ScreenEvents2.ScreenOpenListener) screen -> {
            if (!this.isEnabled3() || !(screen instanceof class_465)) {
                return screen;
            }
            this.closing = false;
            this.pendingOpen = true;
            this.currentScreen = screen;
            // Opening runs from 1 down to 0: the screen starts fully offset and ends in place.
            this.startAnimation(1.0F, 0.0F);
            return screen;
        });
        ScreenEvents2.CLOSE_SCREEN_EVENT.register((ScreenEvents2.ScreenCloseListener) () -> {
            // A close animates only after a tracked open.
            if (!this.isEnabled3() || !this.pendingOpen) {
                return;
            }
            this.pendingOpen = false;
            this.closing = true;
            this.startAnimation(0, 1.0F);
        });
        // After the background, the rest of the screen is drawn moved and scaled.
        ScreenRenderListener.afterRender.register((screen, matrices) -> {
            if (!this.isEnabled3() || !(screen instanceof class_465) || matrices == null) {
                return;
            }
            float progress = this.getProgress();
            float[] offsets = this.getSlideOffset(this.getShader().moveScreenDirection);
            float offsetX = this.getShader().moveScreenInOut ? offsets[0] : 0.0F;
            float offsetY = this.getShader().moveScreenInOut ? offsets[1] : 0.0F;
            float scale = this.getShader().scaleScreenInOut ? 1.0F - progress : 1.0F;
            this.applyTransform(matrices, offsetX * progress, offsetY * progress, scale);
            this.animating = true;
        });
        ScreenRenderListener.afterOverlay.register((screen, matrices) -> this.popTransform(matrices));
        // During a close the screen may stop drawing before afterOverlay; the HUD pops instead.
        HudRenderCallback.TAIL.register(matrices -> {
            if (this.closing && !this.isFullyOpen() && this.currentScreen != null) {
                this.popTransform(matrices);
            }
        });
    }

    /**
     * Pushes one matrix, undone by popTransform. The scale is applied about the window's centre.
     */
    private void applyTransform(ZLayerMatrixStack matrices, float translateX, float translateY, float scale) {
        float centerX = this.minecraft.method_22683().method_4486() / 2.0F;
        float centerY = this.minecraft.method_22683().method_4502() / 2.0F;
        matrices.pushMatrix();
        matrices.translate(translateX + centerX, translateY + centerY);
        matrices.scale(scale, scale);
        matrices.translate(-centerX, -centerY);
    }

    private void popTransform(ZLayerMatrixStack matrices) {
        if (!this.animating || matrices == null) {
            return;
        }
        this.animating = false;
        matrices.popMatrix();
    }

    /**
     * The screen comes in from the chosen side: DOWN starts a window height above.
     */
    private float[] getSlideOffset(InventoryModule.InventorySettings.Direction direction) {
        float width = this.minecraft.method_22683().method_4486();
        float height = this.minecraft.method_22683().method_4502();
        return switch (direction) {
            case DOWN -> new float[]{0.0F, -height};
            case UP -> new float[]{0.0F, height};
            case RIGHT -> new float[]{-width, 0.0F};
            case LEFT -> new float[]{width, 0.0F};
        };
    }

    private void startAnimation(Number from, Number to) {
        // The duration setting is in seconds: 0.5 gives 500 ms. Eased values are capped at 1.
        this.animation.reset(DesktopHelper.getTimeMillis(), (long) (this.getShader().inventoryOpenCloseDuration * 1000.0D),
                from, v -> Math.min(1.0F, this.getShader().openCloseEasing.calculate(v)), to);
    }
}
