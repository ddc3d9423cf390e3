/*
 * Contract through which the smart HUD identifies, reads and moves one element. readUserBounds and
 * readLiveBounds fill the given box and report success. By default an element is repositionable,
 * restoreUserPosition simply applies the position, and onRenderPositionChanged does nothing.
 */
package wish.client.hud.smart;

public interface HudElementHandle {

    String getId();

    String getRendererId();

    Object getNativeTarget();

    boolean isActive();

    default boolean isRepositionable() {
        return true;
    }

    boolean isDragged();

    boolean readUserBounds(HudElementBounds out, HudElementBounds.ViewportMetrics metrics);

    boolean readLiveBounds(HudElementBounds out, HudElementBounds.ViewportMetrics metrics);

    void applyRenderPosition(double x, double y, HudElementBounds.ViewportMetrics metrics);

    default void restoreUserPosition(double x, double y, HudElementBounds.ViewportMetrics metrics) {
        applyRenderPosition(x, y, metrics);
    }

    default void onRenderPositionChanged() {
    }
}
