/*
 * Mutable double-precision rectangle used for menus, widgets and candidate spots, plus
 * ViewportMetrics for screen size and margin. A rectangle whose width or height is zero or
 * negative is empty: it has zero area, overlaps nothing and contributes no overlap area. Instances
 * are reused by setting their fields rather than replacing them.
 */
package wish.client.hud.smart;

public final class HudElementBounds {

    public double x;

    public double y;

    public double width;

    public double height;

    public HudElementBounds() {
    }

    public HudElementBounds(double x, double y, double width, double height) {
        set(x, y, width, height);
    }

    public void set(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * A null source leaves an empty zero rectangle.
     */
    public void copyFrom(HudElementBounds other) {
        if (other == null) {
            set(0.0, 0.0, 0.0, 0.0);
        } else {
            set(other.x, other.y, other.width, other.height);
        }
    }

    public boolean isEmpty() {
        return width <= 0.0 || height <= 0.0;
    }

    public double right() {
        return x + width;
    }

    public double bottom() {
        return y + height;
    }

    public double centerX() {
        return x + width * 0.5;
    }

    public double centerY() {
        return y + height * 0.5;
    }

    public double area() {
        return isEmpty() ? 0.0 : width * height;
    }

    /**
     * A positive inset shrinks this rectangle on every side and a negative one grows it. The
     * comparisons are strict, so edges that only touch do not overlap.
     */
    public boolean overlaps(double ox, double oy, double ow, double oh, double inset) {
        if (isEmpty() || ow <= 0.0 || oh <= 0.0) {
            return false;
        }
        double left = x + inset;
        double right = x + width - inset;
        double top = y + inset;
        double bottom = y + height - inset;
        return ox < right && ox + ow > left && oy < bottom && oy + oh > top;
    }

    public boolean overlaps(HudElementBounds other, double inset) {
        if (other == null) {
            return false;
        }
        return overlaps(other.x, other.y, other.width, other.height, inset);
    }

    /**
     * The margin grows this rectangle before intersecting. For (0,0,10,10) with margin 2 against
     * (11,0,5,5): ix = min(12,16) - max(-2,11) = 1, iy = min(12,5) - max(-2,0) = 5, so the area is
     * 5.
     */
    public double overlapArea(double ox, double oy, double ow, double oh, double margin) {
        if (isEmpty() || ow <= 0.0 || oh <= 0.0) {
            return 0.0;
        }
        double l1 = x - margin;
        double t1 = y - margin;
        double r1 = x + width + margin;
        double b1 = y + height + margin;
        double l2 = ox;
        double t2 = oy;
        double r2 = ox + ow;
        double b2 = oy + oh;

        double ix = Math.min(r1, r2) - Math.max(l1, l2);
        if (ix <= 0.0) {
            return 0.0;
        }
        double iy = Math.min(b1, b2) - Math.max(t1, t2);
        if (iy <= 0.0) {
            return 0.0;
        }
        return ix * iy;
    }

    public static final class ViewportMetrics {
        public int screenWidth;
        public int screenHeight;
        public double guiScale;
        public double margin;

        public ViewportMetrics() {
            this(0, 0, 1.0, 6.0);
        }

        public ViewportMetrics(int screenWidth, int screenHeight, double guiScale, double margin) {
            set(screenWidth, screenHeight, guiScale, margin);
        }

        /**
         * A non-positive guiScale becomes 1, and a negative margin becomes 0.
         */
        public void set(int screenWidth, int screenHeight, double guiScale, double margin) {
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            this.guiScale = guiScale > 0.0 ? guiScale : 1.0;
            this.margin = Math.max(0.0, margin);
        }

        /**
         * Keeps x within margin..screenWidth - width - margin. If the element is wider than that
         * space, the upper limit becomes margin, so it is pinned left. For screen 480, width 100,
         * margin 6, the range is 6..374.
         */
        public double clampX(double x, double width) {
            double maxX = Math.max(margin, screenWidth - width - margin);
            double clamped = x;
            if (clamped < margin) clamped = margin;
            if (clamped > maxX) clamped = maxX;
            return clamped;
        }

        public double clampY(double y, double height) {
            double maxY = Math.max(margin, screenHeight - height - margin);
            double clamped = y;
            if (clamped < margin) clamped = margin;
            if (clamped > maxY) clamped = maxY;
            return clamped;
        }

        /**
         * Returns false when the screen size or the element size is not positive. Edges get 0.5 px
         * of slack, as in isSpotFree.
         */
        public boolean isOutOfBounds(double x, double y, double width, double height) {
            if (screenWidth <= 0 || screenHeight <= 0 || width <= 0.0 || height <= 0.0) {
                return false;
            }
            return x < margin - 0.5
                    || y < margin - 0.5
                    || x + width > screenWidth - margin + 0.5
                    || y + height > screenHeight - margin + 0.5;
        }
    }
}
