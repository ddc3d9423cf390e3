/*
 * Positions a HUD element with an Anchor plus an offset. The anchor is applied both to
 * WindowHelper's x and y and to the element's own scaled size. getRawX/Y return the anchor point
 * plus the offset, and getScreenX/Y subtract getRelativeX/Y from that. Both setters first call
 * snapToNearestAnchor, which may change the anchor while keeping the raw point, and then rewrite
 * the offsets.
 */
package net.selvotro.feather;

import java.awt.geom.Point2D;

/**
 * Implementation for HUD elements that are anchored to a certain location
 */
public abstract class AnchoredElement implements HudElement2 {
    protected Anchor anchor;
    /**
     * Offsets from the anchor's point; snapToNearestAnchor and the setters rewrite them together
     * with anchor.
     */
    protected double offsetX;
    protected double offsetY;

    public AnchoredElement(Anchor anchor, double offsetX, double offsetY) {
        this.anchor = anchor;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public double getScreenX() {
        return this.anchor.getX(WindowHelper.getX()) + this.offsetX - this.anchor.getX(this.getScaledHeight());
    }

    @Override
    public double getScreenY() {
        return this.anchor.getY(WindowHelper.getY()) + this.offsetY - this.anchor.getY(this.getScaledWidth());
    }

    @Override
    public double getRawX() {
        return this.anchor.getX(WindowHelper.getX()) + this.offsetX;
    }

    @Override
    public double getRawY() {
        return this.anchor.getY(WindowHelper.getY()) + this.offsetY;
    }

    @Override
    public double getRelativeY() {
        return this.anchor.getY(this.getScaledWidth());
    }

    @Override
    public double getRelativeX() {
        return this.anchor.getX(this.getScaledHeight());
    }

    protected void snapToNearestAnchor() {
        double x = this.anchor.getX(WindowHelper.getX()) + this.offsetX;
        double y = this.anchor.getY(WindowHelper.getY()) + this.offsetY;

        Anchor closestAnchor = Anchor.TOP_LEFT;
        // -1 marks "no distance yet", since real distances are never negative. The strict < keeps
        // the earlier Anchor constant when two distances tie.
        double lowestDistance = -1;

        for (Anchor anchor : Anchor.values()) {
            double distance = Point2D.distance(x, y, anchor.getX(WindowHelper.getX()), anchor.getY(WindowHelper.getY()));

            if (lowestDistance == -1 || distance < lowestDistance) {
                closestAnchor = anchor;
                lowestDistance = distance;
            }
        }

        // Re-expresses the same raw point against the new anchor, so the snap leaves getRawX/Y
        // unchanged.
        this.offsetX = x - closestAnchor.getX(WindowHelper.getX());
        this.offsetY = y - closestAnchor.getY(WindowHelper.getY());
        this.anchor = closestAnchor;
    }

    protected double getOffsetXDelta() {
        return this.anchor.getX(WindowHelper.getX()) - this.anchor.getX(this.getScaledHeight());
    }

    protected double getOffsetYDelta() {
        return this.anchor.getY(WindowHelper.getY()) - this.anchor.getY(this.getScaledWidth());
    }

    @Override
    public void setRawPosition(double x, double y) {
        this.snapToNearestAnchor();
        // getOffsetXDelta equals getScreenX minus offsetX, so this offset makes getScreenX return
        // x before any clamping.
        double deltaX = x - this.getOffsetXDelta();
        double deltaY = y - this.getOffsetYDelta();

        // Left anchors turn a negative offset into 0 and right anchors turn a positive one into 0;
        // an anchor on neither side is never clamped. The top and bottom check below works the
        // same way.
        if (this.anchor.isLeft() ? deltaX < 0 : this.anchor.isRightSide() && deltaX > 0) {
            deltaX = 0;
        }
        if (this.anchor.isTop() ? deltaY < 0 : this.anchor.isBottomSide() && deltaY > 0) {
            deltaY = 0;
        }

        this.offsetX = deltaX;
        this.offsetY = deltaY;
    }

    @Override
    public void setPosition(double x, double y) {
        this.snapToNearestAnchor();
        double xOffset = 0;
        double yOffset = 0;
        if (this.anchor.isLeft()) {
            xOffset = this.getScaledHeight() / 2.0;
        }
        if (this.anchor.isRightSide()) {
            xOffset = -this.getScaledHeight() / 2.0;
        }

        if (this.anchor.isTop()) {
            yOffset = this.getScaledWidth() / 2.0;
        } else if (this.anchor.isBottomSide()) {
            yOffset = -this.getScaledWidth() / 2.0;
        }

        // Example: with an anchor x of 0, x of 100 and a scaled height of 40, a left anchor gives
        // xOffset 20 and offsetX 80, while a right anchor gives 120.
        this.offsetX = x - this.anchor.getX(WindowHelper.getX()) - xOffset;
        this.offsetY = y - this.anchor.getY(WindowHelper.getY()) - yOffset;
    }
}
