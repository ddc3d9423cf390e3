/*
 * Positions a scalable element relative to one of the screen anchors: the stored anchor plus an
 * offset give an anchor point in framebuffer pixels, and subtracting the same anchor's position
 * within the element's own scaled size gives the element's top-left corner. setOffset and
 * setPosition both call snapToNearestAnchor first, which re-bases the offset on whichever anchor
 * lies closest, so the offsets they then store are measured from that anchor. Every getter reads
 * the current framebuffer size from WindowInfo, so results follow window resizes without any
 * stored pixel position.
 */
package net.selvotro.feather;

import java.awt.geom.Point2D;

/**
 * Represents a 2D position anchored to a position on the screen, like bottom-right.
 */
public abstract class AnchoredPosition2 implements Scalable {
    protected Anchor anchor;
    protected double offsetX;
    protected double offsetY;

    public AnchoredPosition2(Anchor anchorPoint, double relX, double relY) {
        this.anchor = anchorPoint;
        this.offsetX = relX;
        this.offsetY = relY;
    }


    @Override
    public double getX2() {
        // Get the actual pixel X of the anchor point.
        //              |                  |
        //              |  Anchor       X  |
        //              |    |             |
        //              +--[+] - - - - - - |
        //
        // Then get the pixel X of the top-left corner,
        // and subtract the X anchor point offset to get the point's top-left X
        // |          |      |   Anchor    |
        // |          |      |     |       |
        // [ ] - - - -+--[+]   ->  |       |
        //
        return
                this.anchor.getX(WindowInfo.getFramebufferWidth()) + this.offsetX - this.anchor.getX(this.getScaledWidth());
    }

    @Override
    public double getY2() {
        // See getX2()
        return this.anchor.getY(WindowInfo.getFramebufferHeight()) + this.offsetY - this.anchor.getY(this.getScaledHeight());
    }

    @Override
    public double getAnchorX() {
        return this.anchor.getX(WindowInfo.getFramebufferWidth()) + this.offsetX;
    }

    @Override
    public double getAnchorY() {
        return this.anchor.getY(WindowInfo.getFramebufferHeight()) + this.offsetY;
    }

    /**
     * These return the anchor's position inside the element's own scaled box, so getY2 equals
     * getAnchorY minus getOffsetY and getX2 equals getAnchorX minus getOffsetX.
     */
    @Override
    public double getOffsetY() {
        return this.anchor.getY(this.getScaledHeight());
    }

    @Override
    public double getOffsetX() {
        return this.anchor.getX(this.getScaledWidth());
    }

    protected void snapToNearestAnchor() {
        double x = this.anchor.getX(WindowInfo.getFramebufferWidth()) + this.offsetX;
        double y = this.anchor.getY(WindowInfo.getFramebufferHeight()) + this.offsetY;

        Anchor closestAnchor = Anchor.TOP_LEFT;
        // -1 marks that no anchor has been measured yet; real distances are never negative, so the
        // first anchor in values() order is always taken, and later ones replace it only when
        // strictly closer, so ties keep the earlier anchor.
        double closestDistance = -1;

        for (Anchor anchorPoint : Anchor.values()) {
            double distance = Point2D
                    .distance(x, y, anchorPoint.getX(WindowInfo.getFramebufferWidth()),
                            anchorPoint.getY(WindowInfo.getFramebufferHeight()));

            if (closestDistance == -1 || distance < closestDistance) {
                closestAnchor = anchorPoint;
                closestDistance = distance;
            }
        }

        // Update the closest anchor info.
        this.offsetX = x - closestAnchor.getX(WindowInfo.getFramebufferWidth());
        this.offsetY = y - closestAnchor.getY(WindowInfo.getFramebufferHeight());
        this.anchor = closestAnchor;
    }

    /**
     * Top-left X the element would have with a zero offset; setOffset subtracts it from posX, so
     * afterwards getX2 returns posX unless the value was clamped.
     */
    protected double getRelativeX() {
        return this.anchor.getX(WindowInfo.getFramebufferWidth()) - this.anchor.getX(this.getScaledWidth());
    }

    protected double getRelativeY() {
        return this.anchor.getY(WindowInfo.getFramebufferHeight()) - this.anchor.getY(this.getScaledHeight());
    }

    @Override
    public void setOffset(double posX, double posY) {
        this.snapToNearestAnchor();

        double relX = posX - this.getRelativeX();
        double relY = posY - this.getRelativeY();

        // Limit X as well as possible.
        if (this.anchor.isLeft() ? relX < 0 : this.anchor.isRightSide() && relX > 0) {
            relX = 0;
        }

        // And limit Y as well as possible.
        if (this.anchor.isTop() ? relY < 0 : this.anchor.isBottomSide() && relY > 0) {
            relY = 0;
        }

        this.offsetX = relX;
        this.offsetY = relY;
    }

    @Override
    public void setPosition(double posX, double posY) {
        this.snapToNearestAnchor();

        double offsetX = 0.0D;
        double offsetY = 0.0D;

        // Worked example: with a left anchor and a scaled width of 40, the stored offsetX is posX
        // minus the anchor's framebuffer X minus 20; with a right-side anchor the 20 is added
        // instead.
        if (this.anchor.isLeft()) {
            offsetX = this.getScaledWidth() / 2.0D;
        }

        if (this.anchor.isRightSide()) {
            offsetX = -(this.getScaledWidth() / 2.0D);
        }

        // The Y shift uses else-if, so a top anchor never also receives the bottom-side shift.
        if (this.anchor.isTop()) {
            offsetY = this.getScaledHeight() / 2.0D;
        } else if (this.anchor.isBottomSide()) {
            offsetY = -(this.getScaledHeight() / 2.0D);
        }

        this.offsetX = posX - this.anchor.getX(WindowInfo.getFramebufferWidth()) - offsetX;
        this.offsetY = posY - this.anchor.getY(WindowInfo.getFramebufferHeight()) - offsetY;
    }
}
