/*
 * Snaps a HUD element being moved to the edges and centers of other elements and of the screen,
 * and draws guide lines with animated alpha. updateSnapTargets rebuilds the anchor sets ordered by
 * distance and keeps the nearest anchor per axis within the magnet radius. applySnap moves the
 * element there, render draws a horizontal and a vertical line for whichever snaps are set, and
 * reset clears the snaps.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.TreeSet;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.joml.Matrix4f;

@Singleton
class SnapGuides {
    private static final int SNAP_THRESHOLD = 10;

    private final Provider<CoreModule> gameProvider;

    /**
     * Ordered only by distance, so two anchors at the same distance compare equal and the TreeSet
     * keeps the first one added.
     */
    private final TreeSet<SnapY> yAnchors = new TreeSet<SnapY>();
    private final TreeSet<SnapX> xAnchors = new TreeSet<SnapX>();

    private SnapY snapY;
    private SnapX snapX;

    /**
     * The snap each line was last animated for.
     */
    private SnapY lastSnapY;
    private SnapX lastSnapX;
    private final HudLayerRenderer renderQueue;

    private final Tween yAnimation = new Tween();
    private final Tween xAnimation = new Tween();

    @Inject
    SnapGuides(Provider<CoreModule> gameProvider, HudLayerRenderer renderQueue) {
        this.gameProvider = gameProvider;
        this.renderQueue = renderQueue;
    }

    public void applySnap(HudElement2 hudElement2) {
        if (snapX != null || snapY != null) {
            // Both coordinates are centers: a snapped axis uses getSnapPosition, which returns a
            // center, and an unsnapped one uses the current position plus half the element's size.
            hudElement2.setPosition(snapX == null ? hudElement2.getScreenX() + hudElement2.getScaledHeight() / 2.0 : snapX.getSnapPosition(), snapY == null ? hudElement2.getScreenY() + hudElement2.getScaledWidth() / 2.0 : snapY.getSnapPosition());
        }
    }

    public void render() {
        CoreModule game = gameProvider.get();
        CoreModule.CoreSettings builder = game.getConfig();

        if (snapY != null) {
            // Moves within the magnet radius keep the running tween; a first snap or a jump beyond
            // the radius restarts it from the current millisecond clock.
            if (lastSnapY == null || Math.abs(snapY.position - lastSnapY.position) > builder.snappingMagnetRadius) {
                lastSnapY = snapY;
                yAnimation.reset(System.currentTimeMillis(), 250L, 0, it -> it, 1F);
            }

            int strokeOffset = builder.snappingLineWidth / 2;

            // Keeps the configured RGB and replaces alpha with the tween value times the
            // configured alpha; alpha 200 at tween 0.5 gives 100.
            int color = builder.snappingLineColor.getRGB() & 0x00FFFFFF | (int)(yAnimation.valueNow(0F) * builder.snappingLineColor.getAlpha()) << 24;

            ShapeStyle style = ShapeStyle.ShapeStyleBuilder.defaults().setBackground(new SolidColor(color)).build();

            // A full-width strip strokeOffset + 1 thick, centered on the snap position; line width
            // 3 gives strokeOffset 1, thickness 2 and top at position - 1.
            renderQueue.submitForLayer(17L, new PlacedElement(RenderLayer.ALTERNATE, new Matrix4f(RenderMatrices.currentModelMatrix()),
                    0, (snapY.position - (float)(strokeOffset + 1) / 2), 10, (float)(WindowHelper.getWidth() / WindowHelper.getScaleFactor() + 1.0), strokeOffset + 1, style));
        } else {
            // Clearing lastSnapY makes the next snap restart the tween.
            lastSnapY = null;
        }

        if (snapX != null) {
            if (lastSnapX == null || Math.abs(snapX.position - lastSnapX.position) > builder.snappingMagnetRadius) {
                lastSnapX = snapX;
                xAnimation.reset(System.currentTimeMillis(), 250L, 0, it -> it, 1F);
            }

            int strokeOffset = builder.snappingLineWidth / 2;

            int color = builder.snappingLineColor.getRGB() & 0x00FFFFFF | (int)(xAnimation.valueNow(0F) * builder.snappingLineColor.getAlpha()) << 24;

            ShapeStyle style = ShapeStyle.ShapeStyleBuilder.defaults().setBackground(new SolidColor(color)).build();

            renderQueue.submitForLayer(17L, new PlacedElement(RenderLayer.ALTERNATE, new Matrix4f(RenderMatrices.currentModelMatrix()),
                    (snapX.position - (float)(strokeOffset + 1) / 2), 0, 10, strokeOffset + 1, (float)(WindowHelper.getHeight() / WindowHelper.getScaleFactor() + 1.0), style));

        } else {
            lastSnapX = null;
        }
    }

    public int[] getWidthSteps() {
        // Returns 1, half and all of the scaled window height, truncated to int; these become the
        // screen's Y anchors.
        int height = (int) (WindowHelper.getHeight() / WindowHelper.getScaleFactor());

        return new int[] { 1, height / 2, height };
    }

    public int[] getHeightSteps() {

        int width = (int) (WindowHelper.getWidth() / WindowHelper.getScaleFactor());

        return new int[] { 1, width / 2, width };
    }

    public void updateSnapTargets(HudElement2 target, List<AbstractHudElement> elements) {
        yAnchors.clear();
        xAnchors.clear();

        for (AbstractHudElement element : elements) {
            // Skips disabled elements, the target itself and, when the target is a
            // SelectionWidget, the elements it has selected.
            if (element.isEnabled() && element != target && (!(target instanceof SelectionWidget) || !((SelectionWidget)target).isSelected(element))) {
                // Each element gives three anchors per axis: its start, its middle (centered) and
                // its end.
                yAnchors.add(new SnapY(target, (int) element.getScreenY(), false));
                yAnchors.add(new SnapY(target, (int) (element.getScreenY() + element.getScaledWidth() / 2.0), true));
                yAnchors.add(new SnapY(target, (int) (element.getScreenY() + element.getScaledWidth()), false));

                xAnchors.add(new SnapX(target, (int) element.getScreenX(), false));
                xAnchors.add(new SnapX(target, (int) (element.getScreenX() + element.getScaledHeight() / 2.0), true));
                xAnchors.add(new SnapX(target, (int) (element.getScreenX() + element.getScaledHeight()), false));
            }
        }

        // The screen anchors are always added, so neither set is ever empty and iterator().next()
        // below yields the nearest anchor.
        int[] xPos = this.getHeightSteps();
        xAnchors.add(new SnapX(target, xPos[0], false));
        xAnchors.add(new SnapX(target, xPos[1], true));
        xAnchors.add(new SnapX(target, xPos[2], false));

        int[] yPos = this.getWidthSteps();
        yAnchors.add(new SnapY(target, yPos[0], false));
        yAnchors.add(new SnapY(target, yPos[1], true));
        yAnchors.add(new SnapY(target, yPos[2], false));

        CoreModule game = gameProvider.get();
        int snapDist = game.getConfig().snappingMagnetRadius;

        snapY = yAnchors.iterator().next();

        // The nearest anchor is kept only within the configured magnet radius; otherwise that axis
        // stays unsnapped.
        if (snapY != null && snapY.distance > snapDist) snapY = null;

        snapX = xAnchors.iterator().next();

        if (snapX != null && snapX.distance > snapDist) snapX = null;
    }

    /**
     * Leaves lastSnapY and lastSnapX alone; render clears them once it sees no snap.
     */
    public void reset() {
        yAnchors.clear();
        xAnchors.clear();

        snapY = null;
        snapX = null;
    }

    /**
     * Positions here come from getScreenY and the scaled width.
     */
    public static class SnapY implements Comparable<SnapY> {

        private final boolean centered;
        private final HudElement2 target;
        final int distance;
        final int position;
        private final boolean snapsToEnd;

        /**
         * A centered anchor measures from the target's rounded middle; an edge anchor measures
         * from the nearer target edge and records whether that was the end. With screenY 100,
         * scaled width 40 and anchor 145: start 45, end 5, so snapsToEnd and distance 5.
         */
        public SnapY(HudElement2 target, int position, boolean centered) {
            this.target = target;
            this.position = position;
            this.centered = centered;

            if (centered) {
                distance = Math.abs(position - (int) Math.round(target.getScreenY() + target.getScaledWidth() / 2.0));
                snapsToEnd = false;
            } else {
                int start = Math.abs(position - (int) target.getScreenY());
                int end = Math.abs(position - (int)(target.getScreenY() + target.getScaledWidth()));
                snapsToEnd = end < start;
                distance = snapsToEnd ? end : start;
            }
        }

        @Override
        public int compareTo(SnapY other) {
            return Integer.compare(this.distance, other.distance);
        }

        public double getSnapPosition() {
            // Gives where the target's center must go: the anchor itself when centered, else half
            // the size away from the matched edge; the example above gives 145 - 20 = 125.
            return centered ? position : position * 1d + (snapsToEnd ? -1 : 1) * target.getScaledWidth() / 2d;
        }
    }

    /**
     * Positions here come from getScreenX and the scaled height. Otherwise it mirrors SnapY.
     */
    public static class SnapX implements Comparable<SnapX> {

        private final boolean centered;
        private final HudElement2 target;
        final int distance;
        final int position;
        private final boolean snapsToEnd;

        public SnapX(HudElement2 target, int position, boolean centered) {
            this.target = target;
            this.position = position;
            this.centered = centered;

            if (centered) {
                distance = Math.abs(position - (int) Math.round(target.getScreenX() + target.getScaledHeight() / 2.0));
                snapsToEnd = false;
            } else {
                int start = Math.abs(position - (int) target.getScreenX());
                int end = Math.abs(position - (int)(target.getScreenX() + target.getScaledHeight()));
                snapsToEnd = end < start;
                distance = snapsToEnd ? end : start;
            }
        }

        @Override
        public int compareTo(SnapX other) {
            return Integer.compare(this.distance, other.distance);
        }

        public double getSnapPosition() {
            return centered ? position: position * 1d + (snapsToEnd ? -1 : 1) * target.getScaledHeight() / 2d;
        }
    }
}
