/*
 * Draws a rotatable player model, with an optional cloak, inside a rectangle given in window
 * pixels. setPreview supplies the cloak and the rectangle, and render draws each frame.
 * setMousePosition stores a press point, render rotates from it while it is set, and releaseDrag
 * clears it and keeps the rotation as the new base. The model is rebuilt on every account switch
 * event, and the renderer is created lazily on first use.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_4587;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Controls the cosmetic model preview view.
 */
@Singleton
public class PreviewWidget {

    private final PlayerCosmeticsStore cosmeticStore;
    private final ThumbnailGenerator accountSession;

    /**
     * A value of -1 in both fields means no drag is in progress; releaseDrag sets them back to -1.
     */
    private int mouseX = -1;
    private int mouseY = -1;
    /**
     * Current rotation. savedRotationX/Y hold the value from the last releaseDrag, and
     * dragRotation adds the mouse offset to that base.
     */
    private float rotationX;
    private float rotationY;

    private float savedRotationX;
    private float savedRotationY;

    /**
     * Null until setPreview or an account switch runs initModel.
     */
    private PreviewPlayer model;

    /**
     * Corners are in window pixels; isInBounds and render divide them by the scale factor to get
     * GUI coordinates.
     */
    private RenderModAction.Box bounds;

    private PreviewRenderer renderer;

    @Inject
    public PreviewWidget(PlayerCosmeticsStore cosmeticStore, ThumbnailGenerator accountSession) {
        this.cosmeticStore = cosmeticStore;
        this.accountSession = accountSession;
        // Registers on the account switch event so that a new account gets a freshly built model;
        // nothing here removes the registration.
        AccountSwitchEvents.EVENT.register((AccountSwitchEvents) this::initModel);
    }

    /**
     * Both values must be set (the successor CosmeticPreview checks the same two). Every public entry point returns early, or returns false,
     * until they are.
     */
    public boolean isReady() {
        return bounds != null && model != null;
    }

    /**
     * Compares the mouse position in GUI units with the corners divided by the scale factor,
     * counting both edges as inside. With corner1 (100, 50), corner2 (300, 250) and scale 2, x
     * from 50 to 150 and y from 25 to 125 count as inside.
     */
    public boolean isInBounds(int mouseX, int mouseY) {
        if (!this.isReady()) {
            return false;
        }

        RenderModAction.Box box = this.bounds;
        double scaleFactor = WindowHelper.getScaleFactor();
        return mouseX >= box.getCorner1().getX() / scaleFactor &&
                mouseY >= box.getCorner1().getY() / scaleFactor &&
                mouseX <= box.getCorner2().getX() / scaleFactor &&
                mouseY <= box.getCorner2().getY() / scaleFactor;
    }

    public void render(int mouseX, int mouseY) {
        if (!this.isReady()) {
            return;
        }

        RenderModAction.Box box3D = this.bounds;
        double scaleFactor = WindowHelper.getScaleFactor();
        int width = box3D.getCorner2().getX() - box3D.getCorner1().getX();
        int height = box3D.getCorner2().getY() - box3D.getCorner1().getY();
        // Example: for a box 400 high with scale factor 2, scale is (200 - 80) / 2 = 60. x is then
        // the box's horizontal centre in GUI units, and y is its vertical centre plus 60.
        int scale = (int) ((height / 2.f - height * 0.2f) / scaleFactor);
        int x = (int) ((box3D.getCorner1().getX() + width / 2.f) / scaleFactor);
        int y = (int) ((box3D.getCorner1().getY() + height / 2.f) / scaleFactor) + scale;
        int mouseXPosition = this.mouseX;
        int mouseYPosition = this.mouseY;
        // Only runs while a press point is stored. The rotation is updated from the current mouse
        // position before drawing, so each frame shows the latest drag.
        if (mouseXPosition != -1 && mouseYPosition != -1) {
            this.dragRotation(mouseX, mouseY);
        }

        PreviewRenderer renderer = this.getRenderer();
        // Skips drawing, after the rotation update, while the renderer is not ready for this
        // model.
        if (!renderer.isReady(this.model)) {
            return;
        }

        // Pushes a fresh matrix stack for the preview; popPose below must stay paired with this
        // push.
        RenderMatrices.pushPose(new class_4587());

        // Draws under a temporary orthographic projection sized to the window in pixels, with a
        // depth range of 1000 to 11000.
        MatrixUtils.ProjectionMatrixBridge.runWithProjection(
                PreviewWidget::createOrthoProjection,
                () -> {
                    RenderMatrices.translate(0.f, 0.f, 1000.f);
                    // The vertical drag is damped: pitch is half of atan(rotationY / 20) in
                    // degrees, so it stays under 45. A drag of 20 gives atan(1) = 45 degrees,
                    // halved to 22.5.
                    renderer.render(
                            this.model,
                            x,
                            y,
                            scale,
                            this.rotationX,
                            (float) Math.toDegrees(Math.atan(this.rotationY / 20.f)) / 2,
                            1.f,
                            0xF000F0,
                            PreviewRenderer.Offsets.pivot);
                });

        RenderMatrices.popPose();
    }

    /**
     * Top-left origin: y runs from 0 at the top to the window height at the bottom, in raw window
     * pixels rather than GUI units.
     */
    private static Matrix4f createOrthoProjection() {
        int width = WindowHelper.getX();
        int height = WindowHelper.getY();
        float near = 1000.f;
        float far = 11000.f;
        return new Matrix4f().setOrtho(0, width, height, 0, near, far);
    }

    /**
     * Refreshes the model's cloak data; does nothing until setPreview has supplied bounds.
     */
    public void onUpdate() {
        if (!this.isReady() || this.model == null) {
            return;
        }

        this.model.refreshCloakData();
    }

    public void setMousePosition(int mouseX, int mouseY, int mouseButton) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    /**
     * Rotation is the saved base plus the distance the mouse has moved from the press point:
     * dragging from x 100 to x 60 with base 0 gives rotationX 40. It applies only when the press
     * began inside the bounds, because the check uses the stored press point, not the current
     * position.
     */
    public void dragRotation(int mouseX, int mouseY) {
        if (!this.isInBounds(this.mouseX, this.mouseY)) {
            return;
        }
        this.rotationX = this.mouseX != -1 ? this.savedRotationX + (this.mouseX - mouseX) : this.rotationX;
        this.rotationY = this.mouseY != -1 ? this.savedRotationY + (this.mouseY - mouseY) : this.rotationY;
    }

    /**
     * The bounds check has to run before the press fields are reset to -1. Keeping the current
     * rotation as the new base lets the next drag continue from where this one stopped. Returns
     * whether the press started inside the preview.
     */
    public boolean releaseDrag() {
        boolean isInBounds = this.isInBounds(this.mouseX, this.mouseY);
        this.mouseX = -1;
        this.mouseY = -1;
        this.savedRotationX = this.rotationX;
        this.savedRotationY = this.rotationY;
        return isInBounds;
    }

    /**
     * Builds the model on first use, looks up the cloak when an id is given, and stores the bounds
     * even when they are null, which makes isReady false. Returns true only when a cloak was
     * found; for an unknown or null id, null is passed to setCloakState.
     */
    public boolean setPreview(@Nullable String cloakId, @Nullable RenderModAction.Box bounds) {
        if (this.model == null) {
            this.initModel();
        }

        CosmeticItem cloak = null;
        if (cloakId != null) {
            cloak = this.cosmeticStore.getCosmetic(cloakId);
        }

        this.bounds = bounds;
        this.model.setCloakState(cloak);
        return cloak != null;
    }

    /**
     * Also runs on every account switch and replaces the previous model; the renderer supplies the
     * new model's inner model object.
     */
    private void initModel() {
        this.model = new PreviewPlayer();

        PreviewRenderer renderer = this.getRenderer();
        this.model.model = renderer.getModel(this.model);
    }

    public PreviewPlayer getModel() {
        return this.model;
    }

    /**
     * Created on the first call and reused from then on.
     */
    private PreviewRenderer getRenderer() {
        if (this.renderer == null) {
            this.renderer = PreviewRenderer.create();
        }

        return this.renderer;
    }
}
