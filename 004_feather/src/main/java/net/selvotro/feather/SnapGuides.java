/*
 * Finds the nearest alignment target on each axis for a HUD element being placed and draws a
 * fading guide line at it. updateSnaps rebuilds candidate sets from every other enabled element's
 * edges and center and from the screen's edges and middle, then keeps the closest candidate per
 * axis if it lies within the configured snapThreshold. applySnap and renderSnapLines only read the
 * resulting nearestHorizontal and nearestVertical, so they reflect the last updateSnaps call.
 * Horizontal snaps hold Y positions and draw horizontal lines; vertical snaps hold X positions.
 */
package net.selvotro.feather;

import java.util.TreeSet;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class SnapGuides {

  private final Provider<ColorCodes> configProvider;

  @Inject
  SnapGuides(Provider<ColorCodes> configProvider) {
    this.configProvider = configProvider;
  }

  /**
   * Ordered by distance alone, so iterator().next() yields the closest snap; two snaps with equal
   * distance compare as equal and the TreeSet keeps only the first one added.
   */
  private final TreeSet<HorizontalSnap> horizontalSnaps = new TreeSet<>();
  private final TreeSet<VerticalSnap> verticalSnaps = new TreeSet<>();
  /**
   * Closest candidate per axis within snapThreshold, or null when none qualifies.
   */
  private HorizontalSnap nearestHorizontal;
  private VerticalSnap nearestVertical;

  /**
   * Snap a guide line was last shown for; a jump of more than snapThreshold from it restarts the
   * fade.
   */
  private HorizontalSnap lastHorizontal;
  private VerticalSnap lastVertical;

  private final Animator horizontalAnimator = new Animator();
  private final Animator verticalAnimator = new Animator();

  public void applySnap(HudElement3 element) {
    if (nearestVertical == null && nearestHorizontal == null) return;

    // setPosition takes the element's center; an axis with no target passes the current center
    // (relative position plus half the scaled size), so only snapped axes move.
    element.setPosition(
        nearestVertical == null
            ? element.getRelativeX() + element.getScaledWidth() / 2.0
            : nearestVertical.getSnapPosition(),
        nearestHorizontal == null
            ? element.getRelativeY() + element.getScaledHeight() / 2.0
            : nearestHorizontal.getSnapPosition());
  }

  public void renderSnapLines(HudRenderState state) {
    EditorConfigValues config = configProvider.get().getValues();

    if (nearestHorizontal != null) {
      // A new target, or one more than snapThreshold away from the last, restarts the animator
      // over 250 ms with identity easing; smaller shifts keep the running fade.
      if (lastHorizontal == null
          || Math.abs(nearestHorizontal.position - lastHorizontal.position)
              > config.snapThreshold) {
        lastHorizontal = nearestHorizontal;
        horizontalAnimator.animate(System.currentTimeMillis(), 250L, 0, f -> f, 1.0F);
      }

      // Line thickness is lineWidth / 2 + 1 with integer division: lineWidth 4 gives 3, drawn from
      // position - 1.5 so it is centered on the snap.
      int w = config.lineWidth / 2;
      // Keeps config's RGB and replaces the alpha byte with the animator value times config alpha
      // (& binds before |, and << before &); a value of 0.5 with alpha 255 gives 127.
      int color =
          0xFFFFFF & config.color.getRGB()
              | (int) (horizontalAnimator.getValue(0f) * config.color.getAlpha()) << 24;
      DrawStyle style =
          DrawStyle.DrawStyleBuilder.createDefault().setFill(new ColorModulator(color)).build();
      // The line runs from x 0 across the whole scaled screen width plus 1.
      state
          .getModelRenderer()
          .submit(
              new StyledElement(
                  RenderLayer.GUI,
                  state.wrapRenderSource(),
                  0.0F,
                  nearestHorizontal.position - (w + 1) / 2.0F,
                  0.0F,
                  (float) (WindowHelper.getScaledWidth() / WindowHelper.getScaleFactor() + 1.0),
                  w + 1,
                  style));
    } else {
      // Clearing the last snap makes the next target found fade in again.
      lastHorizontal = null;
    }

    // Mirrors the horizontal branch along X: a full-height line centered on the vertical snap's X.
    if (nearestVertical != null) {
      if (lastVertical == null
          || Math.abs(nearestVertical.position - lastVertical.position) > config.snapThreshold) {
        lastVertical = nearestVertical;
        verticalAnimator.animate(System.currentTimeMillis(), 250L, 0, f -> f, 1.0F);
      }

      int w = config.lineWidth / 2;
      int color =
          0xFFFFFF & config.color.getRGB()
              | (int) (verticalAnimator.getValue(0f) * config.color.getAlpha()) << 24;
      DrawStyle style =
          DrawStyle.DrawStyleBuilder.createDefault().setFill(new ColorModulator(color)).build();
      state
          .getModelRenderer()
          .submit(
              new StyledElement(
                  RenderLayer.GUI,
                  state.wrapRenderSource(),
                  nearestVertical.position - (w + 1) / 2.0F,
                  0.0F,
                  0.0F,
                  w + 1,
                  (float) (WindowHelper.getScaledHeight() / WindowHelper.getScaleFactor() + 1.0),
                  style));
    } else {
      lastVertical = null;
    }
  }

  /**
   * Y guides from the scaled height divided by the scale factor: 1, half and full, so 480 gives
   * {1, 240, 480}.
   */
  public int[] computeWidthGuides() {
    int h = (int) (WindowHelper.getScaledHeight() / WindowHelper.getScaleFactor());
    return new int[] {1, h / 2, h};
  }

  /**
   * Same for X from the width; updateSnaps feeds these into the vertical snaps.
   */
  public int[] computeHeightGuides() {
    int w = (int) (WindowHelper.getScaledWidth() / WindowHelper.getScaleFactor());
    return new int[] {1, w / 2, w};
  }

  public void updateSnaps(HudElement3 element, Iterable<HudElement> elements) {
    // Candidates are rebuilt from scratch on every call.
    horizontalSnaps.clear();
    verticalSnaps.clear();

    for (HudElement other : elements) {
      if (!other.isEnabled()) continue;
      if (other == element) continue;

      // Members of a SelectionLayout being placed are skipped, so the group never snaps to its own
      // parts.
      if (element instanceof SelectionLayout
          && ((SelectionLayout) element).contains(other)) {
        continue;
      }

      // Three targets per other element on each axis: its leading edge, its center (center true)
      // and its trailing edge, each truncated to int.
      horizontalSnaps.add(new HorizontalSnap(element, (int) other.getRelativeY(), false));
      horizontalSnaps.add(
          new HorizontalSnap(
              element, (int) (other.getRelativeY() + other.getScaledHeight() / 2.0), true));
      horizontalSnaps.add(
          new HorizontalSnap(
              element, (int) (other.getRelativeY() + other.getScaledHeight()), false));

      verticalSnaps.add(new VerticalSnap(element, (int) other.getRelativeX(), false));
      verticalSnaps.add(
          new VerticalSnap(
              element, (int) (other.getRelativeX() + other.getScaledWidth() / 2.0), true));
      verticalSnaps.add(
          new VerticalSnap(element, (int) (other.getRelativeX() + other.getScaledWidth()), false));
    }

    // The screen guides are added after the element targets; computeHeightGuides supplies X values
    // and computeWidthGuides Y values.
    int[] heightGuides = computeHeightGuides();
    verticalSnaps.add(new VerticalSnap(element, heightGuides[0], false));
    verticalSnaps.add(new VerticalSnap(element, heightGuides[1], true));
    verticalSnaps.add(new VerticalSnap(element, heightGuides[2], false));

    int[] widthGuides = computeWidthGuides();
    horizontalSnaps.add(new HorizontalSnap(element, widthGuides[0], false));
    horizontalSnaps.add(new HorizontalSnap(element, widthGuides[1], true));
    horizontalSnaps.add(new HorizontalSnap(element, widthGuides[2], false));

    int snapThreshold = configProvider.get().getValues().snapThreshold;

    // Each set holds at least its three screen guides here, so next() has an element; a target
    // farther than snapThreshold is dropped, while one exactly at it is kept.
    nearestHorizontal = horizontalSnaps.iterator().next();
    if (nearestHorizontal != null && nearestHorizontal.distance > snapThreshold)
      nearestHorizontal = null;
    nearestVertical = verticalSnaps.iterator().next();
    if (nearestVertical != null && nearestVertical.distance > snapThreshold) nearestVertical = null;
  }

  /**
   * Clears candidates and current targets, so applySnap then does nothing and renderSnapLines
   * draws no lines until the next updateSnaps.
   */
  public void reset() {
    horizontalSnaps.clear();
    verticalSnaps.clear();
    nearestHorizontal = null;
    nearestVertical = null;
  }

  /**
   * A Y target and its distance to the element as placed at construction. A center target is
   * measured from the element's rounded center; an edge target from the nearer of its leading and
   * trailing edges, with ties going to the leading edge, and useTrailingEdge records which edge
   * matched.
   */
  public static class HorizontalSnap implements Comparable<HorizontalSnap> {

    private final boolean center;

    final int position;
    final int distance;

    private final HudElement3 owner;
    private final boolean useTrailingEdge;

    public HorizontalSnap(HudElement3 element, int position, boolean center) {
      this.owner = element;
      this.position = position;
      this.center = center;

      if (center) {
        this.distance =
            Math.abs(
                position - (int) Math.round(element.getRelativeY() + element.getScaledHeight() / 2.0));
        this.useTrailingEdge = false;
        return;
      }

      int distLeading = Math.abs(position - (int) element.getRelativeY());
      int distTrailing =
          Math.abs(position - (int) (element.getRelativeY() + element.getScaledHeight()));
      this.useTrailingEdge = distTrailing < distLeading;
      this.distance = useTrailingEdge ? distTrailing : distLeading;
    }

    @Override
    public int compareTo(HorizontalSnap o) {
      return Integer.compare(this.distance, o.distance);
    }

    /**
     * Returns the element center Y that puts the matched edge on position: position 100, relative
     * Y 95 and height 20 give leading distance 5 against trailing 15, so 100 + 10 = 110, placing
     * the leading edge at 100.
     */
    public double getSnapPosition() {
      if (center) return position;

      return position * 1. + (useTrailingEdge ? -1 : 1) * owner.getScaledHeight() / 2.;
    }
  }

  /**
   * Same rules as HorizontalSnap along X, using relative X and scaled width.
   */
  public static class VerticalSnap implements Comparable<VerticalSnap> {

    private final boolean center;

    final int position;
    final int distance;

    private final HudElement3 owner;
    private final boolean useTrailingEdge;

    public VerticalSnap(HudElement3 element, int position, boolean center) {
      this.owner = element;
      this.position = position;
      this.center = center;

      if (center) {
        this.distance =
            Math.abs(
                position
                    - (int) Math.round(element.getRelativeX() + element.getScaledWidth() / 2.));
        this.useTrailingEdge = false;
        return;
      }

      int distLeading = Math.abs(position - (int) element.getRelativeX());
      int distTrailing =
          Math.abs(position - (int) (element.getRelativeX() + element.getScaledWidth()));
      this.useTrailingEdge = distTrailing < distLeading;
      this.distance = useTrailingEdge ? distTrailing : distLeading;
    }

    @Override
    public int compareTo(VerticalSnap o) {
      return Integer.compare(this.distance, o.distance);
    }

    public double getSnapPosition() {
      if (center) return position;

      return position * 1. + (useTrailingEdge ? -1 : 1) * owner.getScaledWidth() / 2.;
    }
  }
}
