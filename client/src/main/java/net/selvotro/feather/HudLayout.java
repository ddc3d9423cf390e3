/*
 * Stores a HUD element's placement as an anchor, an offset from that anchor's point on the window,
 * and a scale. On-screen coordinates are the window's anchor point plus the offset, minus the same
 * anchor point measured over the element's size. updateAnchor rebinds to the anchor nearest the
 * current absolute point and keeps that point fixed. setClampedPosition and
 * setPositionFromAbsolute run updateAnchor first, then turn new coordinates into offsets against
 * the chosen anchor.
 */
package net.selvotro.feather;

import java.awt.geom.Point2D;

public class HudLayout {

    @SettingInfo(
            key = "hudEnabled1",
            translationKey = "feather.commonterm.enabled",
            order = @Order(value = 0)
    )
    public boolean enabled;
    @SettingInfo(
            key = "hudAnchor",
            translationKey = "AnchorPoint",
            defaultValue = "top_left",
            order = @Order(value = -99)
    )
    public transient Anchor anchor;
    @SettingInfo(
            key = "hudRelativeX",
            translationKey = "Relative X",
            order = @Order(value = -98)
    )
    public transient double relativeX;
    @SettingInfo(
            key = "hudRelativeY",
            translationKey = "Relative Y",
            order = @Order(value = -97)
    )
    public transient double relativeY;
    @SettingInfo(
            key = "hudScale",
            translationKey = "Scale",
            order = @Order(value = -96)
    )
    public transient double scale;

    /**
     * For example, if the anchor's getX returns half the span, a window width of 800, relativeX 10
     * and width 100 give 400 + 10 - 50 = 360.
     */
    public double getX(double width) {
        return this.anchor.getX(WindowHelper.getX()) + this.relativeX - this.anchor.getX(width);
    }

    public double getY(double height) {
        return this.anchor.getY(WindowHelper.getY()) + this.relativeY - this.anchor.getY(height);
    }

    public double getOffsetX(AbstractHudElement element) {
        return this.anchor.getX(WindowHelper.getX())
                - this.anchor.getX(element.getScaledWidth());
    }

    public double getOffsetY(AbstractHudElement element) {
        return this.anchor.getY(WindowHelper.getY())
                - this.anchor.getY(element.getScaledHeight());
    }

    public void updateAnchor() {
        // The absolute point is the old anchor's window point plus the stored offset. It is the
        // point compared against every anchor.
        double absoluteX = this.anchor.getX(WindowHelper.getX()) + this.relativeX;
        double absoluteY = this.anchor.getY(WindowHelper.getY()) + this.relativeY;
        Anchor nearest = Anchor.TOP_LEFT;
        // -1 marks "no candidate yet", so the first anchor always wins the first comparison. Ties
        // keep the earlier value because the comparison is strict.
        double nearestDistance = -1.0D;
        Anchor[] anchors = Anchor.values();
        int count = anchors.length;

        for (int i = 0; i < count; ++i) {
            Anchor candidate = anchors[i];
            double distance =
                    Point2D.distance(absoluteX, absoluteY, candidate.getX(WindowHelper.getX()),
                            candidate.getY(WindowHelper.getY()));
            if (nearestDistance == -1.0D || distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }

        // Offsets are recomputed against the nearest anchor, so the absolute point stays where it
        // was.
        this.relativeX = absoluteX - nearest.getX(WindowHelper.getX());
        this.relativeY = absoluteY - nearest.getY(WindowHelper.getY());
        this.anchor = nearest;
    }

    public void setClampedPosition(AbstractHudElement element, double x, double y) {
        // Re-anchoring uses the old offsets, before x and y are applied.
        this.updateAnchor();
        x -= this.getOffsetX(element);
        y -= this.getOffsetY(element);
        // A left anchor forbids negative x and a right anchor forbids positive x. Anchors that are
        // neither leave x unclamped. The vertical check below works the same way.
        if (this.anchor.isLeft() ? x < 0.0D : this.anchor.isRightSide() && x > 0.0D) {
            x = 0.0D;
        }

        if (this.anchor.isTop() ? y < 0.0D : this.anchor.isBottomSide() && y > 0.0D) {
            y = 0.0D;
        }

        this.relativeX = x;
        this.relativeY = y;
    }

    public void setAnchorPosition(Anchor anchor, double relativeX, double relativeY) {
        this.anchor = anchor;
        this.relativeX = relativeX;
        this.relativeY = relativeY;
    }

    public void setPositionFromAbsolute(AbstractHudElement element, double x, double y) {
        this.updateAnchor();
        double offsetX = 0.0D;
        double offsetY = 0.0D;
        // The offset is half the scaled size: subtracted when the anchor is left or top, added
        // when it is right or bottom, and zero otherwise.
        if (this.anchor.isLeft()) {
            offsetX = element.getScaledWidth() / 2.0D;
        }

        if (this.anchor.isRightSide()) {
            offsetX = -element.getScaledWidth() / 2.0D;
        }

        if (this.anchor.isTop()) {
            offsetY = element.getScaledHeight() / 2.0D;
        } else if (this.anchor.isBottomSide()) {
            offsetY = -element.getScaledHeight() / 2.0D;
        }

        this.relativeX = x - this.anchor.getX(WindowHelper.getX()) - offsetX;
        this.relativeY = y - this.anchor.getY(WindowHelper.getY()) - offsetY;
    }

    public void setAnchorAndScale(Anchor anchor, double relativeX, double relativeY, double scale) {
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
     * Whether the element counts toward its module's width: only switched-on elements do.
     */
    public boolean affectsWidth() {
        return this.enabled;
    }

    /**
     * Scale is not copied. Only placement and the enabled flag are.
     */
    public void copyFrom(HudLayout other) {
        this.anchor = other.anchor;
        this.enabled = other.enabled;
        this.relativeX = other.relativeX;
        this.relativeY = other.relativeY;
    }
}
