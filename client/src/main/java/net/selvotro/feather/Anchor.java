package net.selvotro.feather;

/**
 * The point of the screen, or of an element, that a HUD element is placed from. getX and getY give
 * that point's distance from the left or top edge of an area of the given size.
 */
public enum Anchor {
    TOP_LEFT(0, 0),
    TOP_CENTER(1, 0),
    TOP_RIGHT(2, 0),
    CENTER_LEFT(0, 1),
    CENTER_RIGHT(2, 1),
    BOTTOM_LEFT(0, 2),
    BOTTOM_CENTER(1, 2),
    BOTTOM_RIGHT(2, 2);

    // 0 = left or top, 1 = centre, 2 = right or bottom
    private final int column;
    private final int row;

    Anchor(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public double getX(double width) {
        return width * this.column / 2.0D;
    }

    public double getY(double height) {
        return height * this.row / 2.0D;
    }

    public boolean isLeft() {
        return this.column == 0;
    }

    public boolean isRightSide() {
        return this.column == 2;
    }

    public boolean isTop() {
        return this.row == 0;
    }

    public boolean isBottomSide() {
        return this.row == 2;
    }
}
