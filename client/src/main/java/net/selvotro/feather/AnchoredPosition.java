/*
 * Keeps a HUD element's position as an anchor, an offset from that anchor and a scale, and turns
 * it into screen coordinates. The public methods read the framebuffer size from WindowInfo and
 * pass it to package-private methods that take explicit sizes. Every edit of the position first
 * re-anchors to the nearest anchor through clampToScreen and then recomputes the offsets. The
 * settings system reads the fields through their SettingInfo keys.
 */
package net.selvotro.feather;

import java.awt.geom.Point2D;

public class AnchoredPosition {
    @SettingInfo(key = "hudEnabled1", translationKey = "wish.commonterm.enabled", order = @Order(value = 0))
    public boolean enabled;
    /**
     * Marked transient, like relativeX, relativeY and scale, so Java serialization skips them;
     * enabled is not transient.
     */
    @SettingInfo(key = "hudAnchor", translationKey = "AnchorPoint", defaultValue = "top_left", order = @Order(value = -99))
    public transient Anchor anchor;
    @SettingInfo(key = "hudRelativeX", translationKey = "Relative X", order = @Order(value = -98))
    public transient double relativeX;
    @SettingInfo(key = "hudRelativeY", translationKey = "Relative Y", order = @Order(value = -97))
    public transient double relativeY;
    @SettingInfo(key = "hudScale", translationKey = "Scale", defaultValue = "1", order = @Order(value = -96))
    public transient double scale;

    /**
     * The anchor's point on the screen plus relativeX, minus the same anchor's point within the
     * element, so the element's matching point lands at the offset.
     */
    public double getX(double elementWidth) {
        return this.computeX(elementWidth, WindowInfo.getFramebufferWidth());
    }

    public double getY(double elementHeight) {
        return this.computeY(elementHeight, WindowInfo.getFramebufferHeight());
    }

    /**
     * Leaves out relativeX and gives only the base x that the element would have with a zero
     * offset.
     */
    public double getElementX(AbstractLayoutElement element) {
        return this.computeRelativeX(element.getScaledWidth(), WindowInfo.getFramebufferWidth());
    }

    public double getElementY(AbstractLayoutElement element) {
        return this.computeRelativeY(element.getScaledHeight(), WindowInfo.getFramebufferHeight());
    }

    /**
     * Changes the anchor and the offsets but keeps the anchored screen point where it was.
     */
    public void snapToNearestAnchor() {
        this.clampToScreen(WindowInfo.getFramebufferWidth(), WindowInfo.getFramebufferHeight());
    }

    public void setPosition(AbstractLayoutElement element, double x, double y) {
        this.clampPosition(element.getScaledWidth(),
                element.getScaledHeight(),
                WindowInfo.getFramebufferWidth(),
                WindowInfo.getFramebufferHeight(),
                x,
                y);
    }

    public void setAnchor(Anchor anchor, double relativeX, double relativeY) {
        this.anchor = anchor;
        this.relativeX = relativeX;
        this.relativeY = relativeY;
    }

    public void setCenteredPosition(AbstractLayoutElement element, double x, double y) {
        this.centerElement(element.getScaledWidth(),
                element.getScaledHeight(),
                WindowInfo.getFramebufferWidth(),
                WindowInfo.getFramebufferHeight(),
                x,
                y);
    }

    /**
     * Example: if anchor.getX(1920) is 1920 and anchor.getX(100) is 100, a relativeX of -10 gives
     * 1920 - 10 - 100 = 1810.
     */
    double computeX(double elementWidth, int screenWidth) {
        return this.anchor.getX(screenWidth) + this.relativeX - this.anchor.getX(elementWidth);
    }

    double computeY(double elementHeight, int screenHeight) {
        return this.anchor.getY(screenHeight) + this.relativeY - this.anchor.getY(elementHeight);
    }

    double computeRelativeX(double elementWidth, int screenWidth) {
        return this.anchor.getX(screenWidth) - this.anchor.getX(elementWidth);
    }

    double computeRelativeY(double elementHeight, int screenHeight) {
        return this.anchor.getY(screenHeight) - this.anchor.getY(elementHeight);
    }

    /**
     * Picks the anchor whose screen point is nearest, by straight-line distance, to the current
     * anchor point plus offset, then rewrites the offsets relative to it. Ties keep the earlier
     * anchor in values() order because the comparison is strict.
     */
    void clampToScreen(int screenWidth, int screenHeight) {
        double x = this.anchor.getX(screenWidth) + this.relativeX;
        double y = this.anchor.getY(screenHeight) + this.relativeY;
        Anchor closestAnchor = Anchor.TOP_LEFT;
        // A distance is never negative, so -1 marks "nothing chosen yet" and the first anchor is
        // always accepted.
        double closestDistance = -1.0;

        for (Anchor anchor : Anchor.values()) {
            double distance = Point2D.distance(x, y, anchor.getX(screenWidth), anchor.getY(screenHeight));
            if (closestDistance == -1.0 || distance < closestDistance) {
                closestAnchor = anchor;
                closestDistance = distance;
            }
        }

        // Example: a point at x = 100 whose nearest anchor sits at x = 0 gets relativeX = 100.
        this.relativeX = x - closestAnchor.getX(screenWidth);
        this.relativeY = y - closestAnchor.getY(screenHeight);
        this.anchor = closestAnchor;
    }

    /**
     * Re-anchors using the old offsets, then takes the requested x and y minus the zero-offset
     * base position as the new offsets.
     */
    void clampPosition(double elementWidth, double elementHeight, int screenWidth, int screenHeight, double x, double y) {
        this.clampToScreen(screenWidth, screenHeight);
        double rx = x - this.computeRelativeX(elementWidth, screenWidth);
        double ry = y - this.computeRelativeY(elementHeight, screenHeight);
        // On an isLeft anchor a negative rx becomes 0; otherwise a positive rx becomes 0 only on
        // an isRightSide anchor; any other anchor keeps rx as it is.
        if (this.anchor.isLeft() ? rx < 0.0 : this.anchor.isRightSide() && rx > 0.0) {
            rx = 0.0;
        }

        if (this.anchor.isTop() ? ry < 0.0 : this.anchor.isBottomSide() && ry > 0.0) {
            ry = 0.0;
        }

        this.relativeX = rx;
        this.relativeY = ry;
    }

    /**
     * Treats x and y as the element's centre and shifts the offsets by half the element's size
     * toward the anchored side.
     */
    void centerElement(double elementWidth, double elementHeight, int screenWidth, int screenHeight, double x, double y) {
        this.clampToScreen(screenWidth, screenHeight);
        double horizontalOffset = 0.0;
        double verticalOffset = 0.0;
        if (this.anchor.isLeft()) {
            horizontalOffset = elementWidth / 2.0;
        }

        // This is a separate if, not an else-if, so for an anchor that is both isLeft and
        // isRightSide this value replaces the left one.
        if (this.anchor.isRightSide()) {
            horizontalOffset = -elementWidth / 2.0;
        }

        if (this.anchor.isTop()) {
            verticalOffset = elementHeight / 2.0;
        } else if (this.anchor.isBottomSide()) {
            verticalOffset = -elementHeight / 2.0;
        }

        // Example: left anchor at x = 0, width 40, centre x = 100 gives relativeX = 100 - 0 - 20 =
        // 80.
        this.relativeX = x - this.anchor.getX(screenWidth) - horizontalOffset;
        this.relativeY = y - this.anchor.getY(screenHeight) - verticalOffset;
    }

    public void setAnchorWithScale(Anchor anchor, double relativeX, double relativeY, double scale) {
        this.anchor = anchor;
        this.relativeX = relativeX;
        this.relativeY = relativeY;
        this.scale = scale;
    }

    public double getScale() {
        return this.scale;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Copies all five fields, enabled included, unlike setAnchorWithScale.
     */
    public void copyFrom(AnchoredPosition another) {
        this.anchor = another.anchor;
        this.enabled = another.enabled;
        this.relativeX = another.relativeX;
        this.relativeY = another.relativeY;
        this.scale = another.scale;
    }

}
