/*
 * Places a HUD element at an anchor point of the scaled window plus an offset. The absolute
 * position is the anchor's point on the screen plus the offset, and the relative position also
 * subtracts the anchor's point within the element's own size. Both setters first call
 * snapToAnchor, which switches to the nearest anchor without moving the element, and then rewrite
 * the offset from the new coordinates.
 */
package net.selvotro.feather;

import java.awt.geom.Point2D;

/**
 * Base class for HUD elements that use anchor-based positioning.
 */
public abstract class AnchoredHudElement implements HudElement3 {
    protected Anchor anchor;
    protected double offsetX;
    protected double offsetY;

    public AnchoredHudElement(Anchor anchor, double offsetX, double offsetY) {
        this.anchor = anchor;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public double getRelativeX() {
        // Example: if the anchor gives 480 on the screen width and 60 on the element width, an
        // offsetX of -10 yields 410.
        return anchor.getX(WindowHelper.getScaledWidth()) + offsetX - anchor.getX(getScaledWidth());
    }

    @Override
    public double getRelativeY() {
        return anchor.getY(WindowHelper.getScaledHeight()) + offsetY - anchor.getY(getScaledHeight());
    }

    @Override
    public double getAbsoluteX() {
        return anchor.getX(WindowHelper.getScaledWidth()) + offsetX;
    }

    @Override
    public double getAbsoluteY() {
        return anchor.getY(WindowHelper.getScaledHeight()) + offsetY;
    }

    @Override
    public double getAnchorBottomY() {
        return anchor.getY(getScaledHeight());
    }

    @Override
    public double getAnchorRightX() {
        return anchor.getX(getScaledWidth());
    }

    /**
     * Picks the anchor whose screen point is nearest in straight-line distance; -1 marks that none
     * has been picked yet, and on a tie the earlier anchor in Anchor.values() wins.
     */
    protected void snapToAnchor() {
        double currentAbsoluteX = anchor.getX(WindowHelper.getScaledWidth()) + offsetX;
        double currentAbsoluteY = anchor.getY(WindowHelper.getScaledHeight()) + offsetY;

        Anchor closestAnchor = Anchor.TOP_LEFT;
        double shortestDistance = -1;

        for (Anchor anc : Anchor.values()) {
            double distance = Point2D.distance(
                    currentAbsoluteX, currentAbsoluteY,
                    anc.getX(WindowHelper.getScaledWidth()), anc.getY(WindowHelper.getScaledHeight())
            );
            if (shortestDistance == -1 || distance < shortestDistance) {
                closestAnchor = anc;
                shortestDistance = distance;
            }
        }

        // The offset is rebased so the absolute position is unchanged; for example, absolute x 300
        // near an anchor at 320 gives offsetX -20.
        offsetX = currentAbsoluteX - closestAnchor.getX(WindowHelper.getScaledWidth());
        offsetY = currentAbsoluteY - closestAnchor.getY(WindowHelper.getScaledHeight());
        anchor = closestAnchor;
    }

    protected double getAnchorDeltaX() {
        return anchor.getX(WindowHelper.getScaledWidth()) - anchor.getX(getScaledWidth());
    }

    protected double getAnchorDeltaY() {
        return anchor.getY(WindowHelper.getScaledHeight()) - anchor.getY(getScaledHeight());
    }

    @Override
    public void setPositionClamped(double x, double y) {
        snapToAnchor();
        // This inverts getRelativeX and getRelativeY, giving the offset that makes the relative
        // position equal x and y.
        double oX = x - getAnchorDeltaX();
        double oY = y - getAnchorDeltaY();

        // Left and top anchors keep offsets at or above 0, right and bottom anchors at or below 0;
        // an anchor on neither side is not clamped on that axis.
        if (anchor.isLeft()) {
            if (oX < 0) {
                oX = 0;
            }
        } else if (anchor.isRightSide()) {
            if (oX > 0) {
                oX = 0;
            }
        }

        if (anchor.isTop()) {
            if (oY < 0) {
                oY = 0;
            }
        } else if (anchor.isBottomSide()) {
            if (oY > 0) {
                oY = 0;
            }
        }

        offsetX = oX;
        offsetY = oY;
    }

    @Override
    public void setPosition(double x, double y) {
        // The anchor is chosen from the old position, and the offset is then computed for the new
        // one without snapping again.
        snapToAnchor();
        double diffX = 0;
        double diffY = 0;

        // x is shifted by half the element's width, so absolute X ends at x - width/2 for a left
        // anchor and x + width/2 for a right anchor; y is handled the same way for top and bottom.
        if (anchor.isLeft()) {
            diffX = getScaledWidth() / 2;
        }
        if (anchor.isRightSide()) {
            diffX = -(getScaledWidth() / 2);
        }
        if (anchor.isTop()) {
            diffY = (getScaledHeight() / 2);
        } else if (anchor.isBottomSide()) {
            diffY = -(getScaledHeight() / 2);
        }

        // Example: a left anchor at screen x 0, width 60 and x 100 give offsetX 70.
        offsetX = x - anchor.getX(WindowHelper.getScaledWidth()) - diffX;
        offsetY = y - anchor.getY(WindowHelper.getScaledHeight()) - diffY;
    }
}
