/*
 * Snaps a dragged layout element to guide lines while showing those lines on screen.
 * updateSnapping builds candidate lines from the other enabled elements and from the screen's
 * start, middle and end on both axes. It keeps the nearest candidate on each axis if it is within
 * the configured magnet radius. snapElement and render then read those two chosen snaps, so
 * updateSnapping must run first with the current element. render fades each line in when its snap
 * appears or jumps, and reset drops the candidates and the choices.
 */
package net.selvotro.feather;

import java.util.TreeSet;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class ElementSnapper {

    private final Provider<CoreModule> configProvider;

    /**
     * Sorted by distance only, so two candidates at the same distance count as equal and only the
     * first one added is kept; the first element is the nearest.
     */
    private final TreeSet<HorizontalSnap> horizontalSnaps = new TreeSet<>();
    private final TreeSet<VerticalSnap> verticalSnaps = new TreeSet<>();
    /**
     * Chosen snaps for this drag step, or null when no candidate on that axis is within the magnet
     * radius.
     */
    private HorizontalSnap horizontalSnap;
    private VerticalSnap verticalSnap;
    /**
     * Snap last drawn on each axis, kept so render can tell when the line has moved far enough to
     * fade in again.
     */
    private HorizontalSnap lastHorizontalSnap;
    private VerticalSnap lastVerticalSnap;

    private final Tween horizontalAnimation = new Tween();
    private final Tween verticalAnimation = new Tween();

    @Inject
    ElementSnapper(Provider<CoreModule> coreProvider) {
        this.configProvider = coreProvider;
    }

    /**
     * On an axis with no snap, the value passed is getY2 or getX2 plus half the scaled width or
     * height, the element's current middle. A snapped axis passes the middle worked out by getPosX
     * or getPosY, so setPosition receives middle coordinates on both axes.
     */
    public void snapElement(Scalable element) {
        if (this.verticalSnap == null && this.horizontalSnap == null) return;
        double posX = this.verticalSnap == null ? element.getY2() + element.getScaledWidth() / 2.0 : this.verticalSnap.getPosX();
        double posY = this.horizontalSnap == null ? element.getX2() + element.getScaledHeight() / 2.0 : this.horizontalSnap.getPosY();
        element.setPosition(posX, posY);
    }

    public void render(GuiContext guiContext) {
        final CoreModule.CoreSettings config = this.configProvider.get().getConfig();
        if (this.horizontalSnap != null) {
            // The fade restarts only when there was no line or the new line is more than the
            // magnet radius from the last one, so hopping between close candidates does not
            // flicker.
            if (this.lastHorizontalSnap == null || Math.abs(this.horizontalSnap.position - this.lastHorizontalSnap.position) > config.snappingMagnetRadius) {
                this.lastHorizontalSnap = this.horizontalSnap;
                this.horizontalAnimation.reset(System.currentTimeMillis(), 250, 0, x -> x, 1f);
            }
            // The band is half the configured width plus one pixel thick and centred on the snap
            // position: a configured width of 3 gives 3/2 = 1 and a 2-pixel band.
            final int lineWidth = config.snappingLineWidth / 2;
            int lineColor = config.snappingLineColor.getRGB();
            int newAlpha = (int) (this.horizontalAnimation.valueNow(0f) * config.snappingLineColor.getAlpha());
            // The colour keeps its RGB bits and takes alpha from the tween value times the
            // configured alpha: alpha 200 at tween 0.5 becomes 100.
            lineColor = (lineColor & 0x00ffffff) | (newAlpha << 24);

            BoxStyle horStyle = BoxStyle.BoxStyleBuilder
                    .obtain()
                    .setBackground(new SolidColor(lineColor))
                    .build();

            // The horizontal band spans the whole window width in GUI units, plus one pixel.
            guiContext.getSceneCollector().submit(new BackgroundRenderCommand(
                    RenderState.DEPTH_OPAQUE_BLEND,
                    guiContext.createTransform(),
                    0,
                    this.horizontalSnap.position - ((float) (lineWidth + 1)) / 2,
                    0f,
                    (float) (WindowInfo.getWidth() / WindowInfo.getGuiScale() + 1),
                    lineWidth + 1,
                    horStyle
            ));
        } else {
            // Forgetting the last snap makes the next snap on this axis fade in from the start.
            this.lastHorizontalSnap = null;
        }

        if (this.verticalSnap != null) {
            if (this.lastVerticalSnap == null || Math.abs(this.verticalSnap.position - this.lastVerticalSnap.position) > config.snappingMagnetRadius) {
                this.lastVerticalSnap = this.verticalSnap;
                this.verticalAnimation.reset(System.currentTimeMillis(), 250, 0, x -> x, 1f);
            }
            final int lineWidth = config.snappingLineWidth / 2;
            int lineColor = config.snappingLineColor.getRGB();
            int newAlpha = (int) (this.verticalAnimation.valueNow(0f) * config.snappingLineColor.getAlpha());
            lineColor = (lineColor & 0x00ffffff) | (newAlpha << 24);

            BoxStyle vertStyle = BoxStyle.BoxStyleBuilder
                    .obtain()
                    .setBackground(new SolidColor(lineColor))
                    .build();

            guiContext.getSceneCollector().submit(new BackgroundRenderCommand(
                    RenderState.DEPTH_OPAQUE_BLEND,
                    guiContext.createTransform(),
                    this.verticalSnap.position - ((float) (lineWidth + 1)) / 2,
                    0f,
                    0f,
                    lineWidth + 1,
                    (float) (WindowInfo.getHeight() / WindowInfo.getGuiScale() + 1),
                    vertStyle
            ));
        } else {
            this.lastVerticalSnap = null;
        }
    }

    /**
     * Screen guides at 1, the middle and the full height in GUI units: height 1080 at scale 2
     * gives {1, 270, 540}. The middle one is used in centre mode.
     */
    public int[] getHorizontalSnappings() {
        int height = (int) (WindowInfo.getHeight() / WindowInfo.getGuiScale());
        return new int[]{1, height / 2, height};
    }

    public int[] getVerticalSnappings() {
        int width = (int) (WindowInfo.getWidth() / WindowInfo.getGuiScale());
        return new int[]{1, width / 2, width};
    }

    /**
     * Each other enabled element adds its start edge, middle and end edge on both axes, as
     * measured from the current element. The dragged element is skipped, and so are the members of
     * a dragged SelectionGroupWidget, so it never snaps to itself.
     */
    public void updateSnapping(Scalable current, Iterable<AbstractLayoutElement> active) {
        this.horizontalSnaps.clear();
        this.verticalSnaps.clear();

        for (AbstractLayoutElement iterationElement : active) {
            if (!iterationElement.isEnabled()) continue;
            if (iterationElement != current && !(current instanceof SelectionGroupWidget && ((SelectionGroupWidget) current).containsElement(iterationElement))) {
                this.horizontalSnaps.add(new HorizontalSnap(current, (int) iterationElement.getX2(), false));
                this.horizontalSnaps.add(new HorizontalSnap(current, (int) (iterationElement.getX2() + iterationElement.getScaledHeight() / 2.0), true));
                this.horizontalSnaps.add(new HorizontalSnap(current, (int) (iterationElement.getX2() + iterationElement.getScaledHeight()), false));
                this.verticalSnaps.add(new VerticalSnap(current, (int) iterationElement.getY2(), false));
                this.verticalSnaps.add(new VerticalSnap(current, (int) (iterationElement.getY2() + iterationElement.getScaledWidth() / 2.0), true));
                this.verticalSnaps.add(new VerticalSnap(current, (int) (iterationElement.getY2() + iterationElement.getScaledWidth()), false));
            }
        }

        int[] vertSnappings = this.getVerticalSnappings();
        this.verticalSnaps.add(new VerticalSnap(current, vertSnappings[0], false));
        this.verticalSnaps.add(new VerticalSnap(current, vertSnappings[1], true));
        this.verticalSnaps.add(new VerticalSnap(current, vertSnappings[2], false));
        int[] horSnappings = this.getHorizontalSnappings();
        this.horizontalSnaps.add(new HorizontalSnap(current, horSnappings[0], false));
        this.horizontalSnaps.add(new HorizontalSnap(current, horSnappings[1], true));
        this.horizontalSnaps.add(new HorizontalSnap(current, horSnappings[2], false));

        int radius = this.configProvider.get().getConfig().snappingMagnetRadius;
        // The screen guides are always added, so the sets are never empty here. The nearest
        // candidate is kept only if its distance is within the radius.
        this.horizontalSnap = this.horizontalSnaps.iterator().next();
        if (this.horizontalSnap != null && this.horizontalSnap.distance > radius)
            this.horizontalSnap = null;
        this.verticalSnap = this.verticalSnaps.iterator().next();
        if (this.verticalSnap != null && this.verticalSnap.distance > radius)
            this.verticalSnap = null;
    }

    public void reset() {
        this.horizontalSnaps.clear();
        this.verticalSnaps.clear();
        this.horizontalSnap = null;
        this.verticalSnap = null;
    }

    /**
     * A candidate line along one axis with its distance from the dragged element.
     */
    public static class HorizontalSnap implements Comparable {

        final int position;
        final int distance;
        private final boolean centerMode;
        private final boolean endSnap;
        private final Scalable element;

        public HorizontalSnap(Scalable element, int posY, boolean centerMode) {
            this.element = element;
            this.position = posY;
            this.centerMode = centerMode;
            if (centerMode) {
                this.distance = Math.abs(posY - (int) Math.round(element.getX2() + (element.getScaledHeight() / 2)));
                this.endSnap = false;
            } else {
                int startDist = Math.abs(posY - (int) element.getX2());
                int endDist = Math.abs(posY - (int) (element.getX2() + element.getScaledHeight()));
                this.endSnap = endDist < startDist;
                this.distance = this.endSnap ? endDist : startDist;
            }
        }

        public int compareDistance(HorizontalSnap other) {
            return Integer.compare(this.distance, other.distance);
        }

        /**
         * Turns the line into the element's middle: edge mode adds half the height, or subtracts
         * it for an end snap. In the example this gives 138 - 20 = 118, so the end edge lands on
         * 138.
         */
        public double getPosY() {
            return this.centerMode
                    ? this.position
                    : ((double) this.position) * 1 + (this.endSnap ? -1 : 1) * this.element.getScaledHeight() / 2;
        }

        @Override
        public int compareTo(final Object o) {
            return this.compareDistance((HorizontalSnap) o);
        }
    }

    /**
     * Same candidate logic on the other axis, using getY2 and the scaled width.
     */
    public static class VerticalSnap implements Comparable {

        final int position;
        final int distance;
        private final boolean centerMode;
        private final boolean endSnap;
        private final Scalable element;

        public VerticalSnap(Scalable element, int posX, boolean centerMode) {
            this.element = element;
            this.position = posX;
            this.centerMode = centerMode;
            if (centerMode) {
                this.distance = Math.abs(posX - (int) Math.round(element.getY2() + (element.getScaledWidth() / 2)));
                this.endSnap = false;
            } else {
                int startDist = Math.abs(posX - (int) element.getY2());
                int endDist = Math.abs(posX - (int) (element.getY2() + element.getScaledWidth()));
                this.endSnap = endDist < startDist;
                this.distance = this.endSnap ? endDist : startDist;
            }
        }

        public int compareDistance(VerticalSnap other) {
            return Integer.compare(this.distance, other.distance);
        }

        /**
         * Middle on this axis: the position itself in centre mode, otherwise the position plus
         * half the width, or minus it for an end snap.
         */
        public double getPosX() {
            return this.centerMode
                    ? this.position
                    : ((double) this.position) * 1 + (this.endSnap ? -1 : 1) * this.element.getScaledWidth() / 2;
        }

        @Override
        public int compareTo(final Object o) {
            return this.compareDistance((VerticalSnap) o);
        }
    }

}
