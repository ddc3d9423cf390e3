/*
 * Shows a cosmetic preview of the player that the user rotates by dragging. A press records the
 * pointer position and current rotation, and each drag sets the rotation to the recorded value
 * plus the pointer's offset from the press point. Drawing passes the rotation, scaled by the GUI
 * scale factor, to the renderer. getSubmitter copies size and rotation at call time, so a
 * submitter that runs later still draws that state.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

@ProfileClass
final class PlayerPreviewElement extends PressableWidget {
    private final CosmeticPreview renderer;
    /**
     * Rotation is kept in pointer units and scaled only when submitted.
     */
    private float rotationX;
    private float rotationY;
    private float dragStartRotationX;
    private float dragStartRotationY;
    private float dragStartX;
    private float dragStartY;

    PlayerPreviewElement(CosmeticPreview renderer) {
        super("Player Preview");
        this.renderer = renderer;
        this.getStyleSet().addName("player-preview");
        this.setInteractive(false);
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public void draw(GuiContext context, float opacity) {
        renderPreview(context, opacity, renderer, getLayoutWidth(), getLayoutHeight(), rotationX, rotationY);
    }

    @Override
    public Submitter getSubmitter() {
        var renderer = this.renderer;
        float width = getLayoutWidth();
        float height = getLayoutHeight();
        float rotateX = rotationX;
        float rotateY = rotationY;
        // The lambda uses the captured copies, so later drags do not change what this submitter
        // draws.
        return (context, opacity) -> renderPreview(context, opacity, renderer, width, height, rotateX, rotateY);
    }

    private static void renderPreview(GuiContext context, float opacity, CosmeticPreview renderer,
                                      float width, float height, float rotationX, float rotationY) {
        // Nothing is submitted when fully transparent; otherwise opacity is not passed on to the
        // renderer.
        if (opacity <= 0.0f) {
            return;
        }
        final float guiPerUnit = UiScale.getGuiScaleFactor();
        renderer.submitPreview(
            context.getSceneCollector(),
            context.createTransform(),
            width,
            height,
            rotationX * guiPerUnit,
            rotationY * guiPerUnit
        );
    }

    @Override
    protected void onPress(float localX, float localY) {
        dragStartX = localX;
        dragStartY = localY;
        dragStartRotationX = rotationX;
        dragStartRotationY = rotationY;
    }

    @Override
    protected void onDrag(float localX, float localY) {
        // Dragging left or up increases rotation; press at x = 100 with rotation 10, then drag to
        // x = 80, gives 10 + 20 = 30.
        this.rotationX = dragStartRotationX + (dragStartX - localX);
        this.rotationY = dragStartRotationY + (dragStartY - localY);
    }

    @Override
    protected boolean onKeyDown(int keycode) {
        // Returns false for every key, leaving key input to other handlers.
        return false;
    }
}
