/*
 * Slides and optionally scales class_465 screens in and out by wrapping their drawing in a
 * transform driven by one Tween. Opening such a screen runs the tween from 1 to 0, and closing one
 * after an animated open runs it from 0 to 1. Each frame, POST_BACKGROUND pushes the transform for
 * the current value and sets animating. POST pops it once, or OVERLAY does during a close, keeping
 * the matrix stack balanced.
 */
package net.selvotro.feather;

import net.selvotro.feather.InventoryHudModule.InventoryHudSettings;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;

public class SlideAnimationHud extends AbstractInventoryFeature {

    /**
     * Set by the constructor, so it holds the most recently built instance.
     */
    public static SlideAnimationHud instance = null;

    private static final int INV_WIDTH = 176;
    private static final int INV_HEIGHT = 166;

    private class_437 currentScreen = null;
    /**
     * True from an animated open until the next close, so only screens that animated in will
     * animate out.
     */
    private boolean pendingOpen = false;
    /**
     * Set on close and cleared on open; lets the overlay callback pop a transform that is still
     * pushed during the closing animation.
     */
    private boolean closing = false;
    private final Tween animation = new Tween();
    /**
     * True while a transform pushed in POST_BACKGROUND is waiting to be popped.
     */
    private boolean animating = false;

    @Inject
    SlideAnimationHud(class_310 client, TaskScheduler taskScheduler) {
        super(client, taskScheduler);
        instance = this;
    }

    @Override
    public boolean isEnabled() {
        return getSettings().inventoryOpenCloseAnimations;
    }

    public float getOpenProgress() {
        return animation.valueAt(DesktopHelper.getTimeMillis(), 1.0F);
    }

    public boolean isOpenComplete() {
        return animation.progressAt(DesktopHelper.getTimeMillis()) >= 1.0F;
    }

    @Override
    public void init() {
        ScreenEvents2.OPEN_SCREEN_EVENT
                .register(screen -> {
                    if (!isRendering())
                        return screen;
                    if (!(screen instanceof class_465))
                        return screen;

                    this.closing = false;

                    this.pendingOpen = true;
                    this.currentScreen = screen;
                    // 1 means fully offset and 0 means at rest, so an opening screen moves from
                    // the offset to rest.
                    startAnimation(Float.valueOf(1.0F), Float.valueOf(0.0F));
                    return screen;
                });
        ScreenEvents2.CLOSE_SCREEN_EVENT
                .register(() -> {
                    if (!isRendering())
                        return;
                    if (!this.pendingOpen)
                        return;

                    this.pendingOpen = false;
                    this.closing = true;
                    // The reverse: the screen moves from rest back out to the offset.
                    startAnimation(Integer.valueOf(0), Float.valueOf(1.0F));
                });
        ScreenRenderCallback.POST_BACKGROUND.register(screen -> {
            if (!isRendering())
                return;
            if (!(screen instanceof class_465))
                return;
            float progress = getOpenProgress();

            // The offset is one full window extent in the chosen direction; e.g. DOWN with
            // method_4502 at 270 starts the screen at y -270.
            float[] offsets = getSlideOffset(getSettings().moveScreenDirection, screen);
            float offsetX = offsets[0];
            float offsetY = offsets[1];

            if (!getSettings().moveScreenInOut) {
                offsetX = 0.0F;
                offsetY = 0.0F;
            }

            float scaleX = 1.0F;
            float scaleY = 1.0F;

            if (getSettings().scaleScreenInOut) {
                // Scale falls as the value rises: at value 1 the screen is scaled to 0, and at 0
                // it is full size.
                scaleX = 1.0F - progress;
                scaleY = 1.0F - progress;
            }

            // Example: value 0.5 with DOWN and 270 translates by -135 and, with scaling on, scales
            // by 0.5 about the center.
            applyTransform(offsetX * progress, offsetY * progress, 0.0D, scaleX, scaleY, 1.0D);
            this.animating = true;
        });
        HudRenderCallback.OVERLAY.register(matrices -> {
            if (!this.closing)
                return;
            if (isOpenComplete() || this.currentScreen == null)
                return;

            RenderMatrices.pushPose(RenderMatrices.createPoseStack(((GraphicsMatrixStack) matrices).asVanilla()));
            // Pops only while a transform is still pushed, so it never pops twice together with
            // POST.
            if (this.animating) {
                this.animating = false;
                popTransform();
            }
            RenderMatrices.popPose();
            return;
        });
        ScreenRenderCallback.POST.register( screen -> {
            // Has no isRendering check, so a pushed transform is popped even if isRendering has
            // since become false.
            if (!this.animating)
                return;

            this.animating = false;
            popTransform();
        });
    }

    public void applyTransform(double translateX, double translateY, double translateZ, double scaleX, double scaleY,
                               double scaleZ) {
        // Pushes one stack entry that popTransform must undo; after the slide, the scale is
        // applied about the point at half of method_4486 and method_4502.
        RenderMatrices.pushStack();

        RenderMatrices.translateDouble(translateX, translateY, translateZ);
        RenderMatrices.translate(this.client.method_22683().method_4486() / 2.0F,
                this.client.method_22683().method_4502() / 2.0F, 1.0F);
        RenderMatrices.scaleDouble(scaleX, scaleY, scaleZ);
        RenderMatrices.translate(-this.client.method_22683().method_4486() / 2.0F,
                -this.client.method_22683().method_4502() / 2.0F, 1.0F);
    }

    public void popTransform() {
        RenderMatrices.popStack();
    }

    public float[] getSlideOffset(InventoryHudSettings.Direction direction, class_437 screen) {
        // Returns null for a null screen or for a direction other than the four handled.
        if (screen == null)
            return null;
        if (direction == InventoryHudSettings.Direction.DOWN)
            return new float[]{0.0F, -this.client.method_22683().method_4502()};
        if (direction == InventoryHudSettings.Direction.UP)
            return new float[]{0.0F, this.client.method_22683().method_4502()};
        if (direction == InventoryHudSettings.Direction.RIGHT)
            return new float[]{-this.client.method_22683().method_4486(), 0.0F};
        if (direction == InventoryHudSettings.Direction.LEFT)
            return new float[]{this.client.method_22683().method_4486(), 0.0F};
        return null;
    }

    public void startAnimation(Number from, Number to) {
        // openCloseDuration is in seconds, e.g. 0.25 gives 250 ms; the eased value is capped at 1.
        this.animation.reset(DesktopHelper.getTimeMillis(), (long) (getSettings().openCloseDuration * 1000.0D),
                from, v -> Math.min(1.0F, getSettings().openCloseEasing.calculate(v.floatValue())),
                to);
    }

    @Override
    public void setRarityBorderEnabled(boolean inventoryAnimations) {
        (getSettings()).inventoryOpenCloseAnimations = inventoryAnimations;
    }
}
