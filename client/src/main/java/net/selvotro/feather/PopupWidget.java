package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import org.appliedenergistics.yoga.YogaPositionType;

/**
 * A popup anchored to a source widget. It is styled as a modal backdrop and its content is positioned absolutely,
 * below the anchor when it fits, otherwise above it, clamped to the screen.
 */
@ProfileClass
public class PopupWidget extends ModalPanel {

  public static final String POPUP_BACKDROP_CLASS = "popup-backdrop";

  private static final float DEFAULT_GAP = 4.0f;

  final SceneNode anchor;

  public PopupWidget(String debugName, SceneNode anchor) {
    super(debugName, new PopupContent(debugName + " Content"));
    this.anchor = anchor;
    ((PopupContent) getContent()).owner = this;
    this.getStyleSet().addName("modal-backdrop");
    this.getStyleSet().addName(POPUP_BACKDROP_CLASS);
    // Take the content out of the parent's flex flow.
    getContent().setPositionType(YogaPositionType.ABSOLUTE);
  }

  public SceneNode getAnchor() {
    return this.anchor;
  }

  @Override
  protected void onShow() {
    super.onShow();
    // Set the content's minimum width to the anchor's width.
    getContent().setMinWidth(LayoutValue.ofPoints(this.anchor.getLayoutWidth()));
  }

  /**
   * Compute popup Y position given an anchor rect and popup height. Prefers below the anchor; flips above if there's
   * not enough room below; clamps inside the screen if neither side fits.
   */
  public static float computePopupY(
      float anchorY,
      float anchorHeight,
      float popupHeight,
      float screenHeight,
      float gap) {
    // Example: anchorY 100, height 20, gap 4, popup 50. With screen 300, below is 124 and fits.
    // With screen 150, 174 exceeds 150, so above is 46. If neither fits, the popup is pinned to
    // the bottom edge, or to 0 when it is taller than the screen.
    float below = anchorY + anchorHeight + gap;
    if (below + popupHeight <= screenHeight) {
      return below;
    }
    float above = anchorY - gap - popupHeight;
    if (above >= 0.0f) {
      return above;
    }
    return Math.max(0.0f, screenHeight - popupHeight);
  }

  /** Compute popup X position, clamped to the viewport horizontally. */
  public static float computePopupX(float anchorX, float popupWidth, float screenWidth) {
    // Example: anchorX 700, width 200, screen 800 gives 600. A popup wider than the screen is
    // pinned to 0.
    return Math.max(0.0f, Math.min(anchorX, screenWidth - popupWidth));
  }

  static final class PopupContent extends Box {

    PopupWidget owner;

    PopupContent(String debugName) {
      super(debugName);
    }

    public boolean usesCustomPosition() {
      return true;
    }

    /**
     * Positions are computed in absolute coordinates and returned relative to the backdrop. The
     * backdrop's right edge serves as the screen width.
     */
    @Override
    public float getLeft() {
      float popupX = FlowEventProcessor.getAbsoluteX((SceneNode) owner);
      float x =
          computePopupX(
              FlowEventProcessor.getAbsoluteX(owner.anchor),
              this.getLayoutWidth(),
              owner.getLayoutWidth() + popupX);
      return x - popupX;
    }

    /**
     * Uses the backdrop's bottom edge as the screen height, then subtracts popupY to make the
     * result relative to the backdrop.
     */
    @Override
    public float getTop() {
      float popupY = FlowEventProcessor.getAbsoluteY(owner);
      SceneNode anchor = owner.anchor;
      float y =
          computePopupY(
              FlowEventProcessor.getAbsoluteY(anchor),
              anchor.getLayoutHeight(),
              this.getLayoutHeight(),
              owner.getLayoutHeight() + popupY,
              DEFAULT_GAP);
      return y - popupY;
    }
  }
}
