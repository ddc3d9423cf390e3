/*
 * Computes the hit regions of one HUD element in the editor and maps a pointer position to a
 * HudEditor.HandleSide. The constructor fixes the element box and, depending on whether the
 * element is compact, places two buttons inside its bottom edge, in a separate row beside it, or
 * nowhere. hitTest then checks buttons, corners, edges and body in that order. Normal boxes use
 * handles that straddle the outline, compact boxes use handles outside it, and Box supplies the
 * half-open rectangle test that every check shares.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

final class ResizeHandles {

  private static final int HANDLE_THICKNESS = 3;
  private static final int BUTTON_GAP = 1;
  /**
   * Works out to 1 (3 + 1 - 3).
   */
  private static final int INSET = HANDLE_THICKNESS + BUTTON_GAP - 3;
  /**
   * Works out to 5, the same reach that cornerHitOuter computes locally.
   */
  private static final int CORNER_REACH = HANDLE_THICKNESS + 2;
  private static final int HANDLE_OFFSET = HANDLE_THICKNESS;

  final Box box;
  final boolean compact;
  private final boolean resizable;
  @Nullable
  final Box leftButton;
  @Nullable
  final Box rightButton;
  @Nullable
  final Box buttonRow;
  @Nullable
  private final Box outerBounds;

  ResizeHandles(final int x, final int y, final int width, final int height,
      final boolean resizable, final boolean hasButtons, final boolean active,
      final int buttonSize, final int screenWidth, final int screenHeight) {
    this.box = new Box(x, y, width, height);
    this.compact = isCompact(width, height, buttonSize);
    this.resizable = resizable;
    // No buttons when the element has none, or when it is compact and not active; outerBounds then
    // stays null, so only the box counts as body.
    if (!hasButtons || (compact && !active)) {
      this.leftButton = null;
      this.rightButton = null;
      this.buttonRow = null;
      this.outerBounds = null;
    } else if (!compact) {
      // Buttons sit on the box's bottom edge, inset half a button from each side: for x = 0, width
      // = 100 and buttonSize = 10, the left button starts at 5 and the right one at 100 - 15 = 85.
      final int buttonY = y + height - buttonSize;
      this.leftButton = new Box(x + (int) Math.ceil(buttonSize * 0.5F), buttonY, buttonSize,
          buttonSize);
      this.rightButton = new Box(x + width - (int) Math.ceil(buttonSize * 1.5F), buttonY,
          buttonSize, buttonSize);
      this.buttonRow = null;
      this.outerBounds = null;
    } else {
      // Compact boxes get their buttons in a separate row placed beside the box.
      final int rowWidth = buttonSize * 2 + BUTTON_GAP + 2;
      final int rowHeight = buttonSize + 2;
      int rowX = x + width + HANDLE_OFFSET;
      // If the row would cross the right screen edge, it moves to the left of the box: for x =
      // 300, width = 30 and screen width 320, rowX starts at 333, 333 + 23 exceeds 320, so rowX
      // becomes 300 - 3 - 23 = 274.
      if (rowX + rowWidth > screenWidth) {
        rowX = x - HANDLE_OFFSET - rowWidth;
      }
      rowX = clamp(rowX, 0, screenWidth - rowWidth);
      // Centres the row vertically on the box, then clamps it: y = 100 and height = 15 give rowY =
      // 100 + 3 / 2 = 101.
      final int rowY = clamp(y + (height - rowHeight) / 2, 0, screenHeight - rowHeight);
      this.buttonRow = new Box(rowX, rowY, rowWidth, rowHeight);
      this.leftButton = new Box(rowX + 1, rowY + 1, buttonSize, buttonSize);
      // Starts one pixel after the left button, which leaves exactly BUTTON_GAP between the
      // buttons and 1 pixel before the row's right edge.
      this.rightButton = new Box(this.leftButton.getRight() + 1, rowY + 1, buttonSize, buttonSize);
      // outerBounds is the bounding rectangle of the box and the row, so the gap between them also
      // counts as body in hitTest; with the numbers above it starts at x 274 and is 56 wide.
      final int left = Math.min(x, rowX);
      final int top = Math.min(y, rowY);
      this.outerBounds = new Box(left, top,
          Math.max(x + width, this.buttonRow.getRight()) - left,
          Math.max(y + height, this.buttonRow.getBottom()) - top);
    }
  }

  /**
   * Divides 24 by the GUI scale and truncates, never going below 1: scale 2 gives 12, scale 3
   * gives 8, and scale 30 gives 0, which becomes 1.
   */
  static int handleSizeForScale(final double guiScale) {
    return Math.max(1, (int) (24.0 / guiScale));
  }

  /**
   * Compact when the box is shorter than two buttons or narrower than four; buttonSize 10 needs at
   * least 40 by 20 to stay non-compact.
   */
  static boolean isCompact(final int width, final int height, final int buttonSize) {
    return height < buttonSize * 2 || width < buttonSize * 4;
  }

  /**
   * The order sets priority where regions overlap: buttons beat corners, corners beat edges, and
   * edges beat body. Corners are tested even when resizable is false, and only edges depend on it.
   * Returns null when nothing is hit.
   */
  @Nullable
  HudEditor.HandleSide hitTest(final double pointX, final double pointY) {
    if (this.leftButton != null && this.leftButton.contains(pointX, pointY)) {
      return HudEditor.HandleSide.INNER_BOTTOM_LEFT;
    }
    if (this.rightButton != null && this.rightButton.contains(pointX, pointY)) {
      return HudEditor.HandleSide.INNER_BOTTOM_RIGHT;
    }
    final HudEditor.HandleSide corner = this.compact
        ? cornerHitOuter(pointX, pointY) : cornerHitInner(pointX, pointY);
    if (corner != null) {
      return corner;
    }
    if (this.resizable) {
      final HudEditor.HandleSide edge = this.compact
          ? edgeHitOuter(pointX, pointY) : edgeHitInner(pointX, pointY);
      if (edge != null) {
        return edge;
      }
    }
    if (this.box.contains(pointX, pointY)
        || (this.outerBounds != null && this.outerBounds.contains(pointX, pointY))) {
      return HudEditor.HandleSide.BODY;
    }
    return null;
  }

  @Nullable
  private HudEditor.HandleSide cornerHitInner(final double pointX, final double pointY) {
    final Box box = this.box;
    // Each corner square is 6 wide and starts 3 before the corner, so it straddles the outline:
    // for a box at x = 10, the left squares cover 7 up to but not including 13.
    final int left = box.getX() - HANDLE_OFFSET;
    final int right = box.getRight() - HANDLE_OFFSET;
    final int top = box.getY() - HANDLE_OFFSET;
    final int bottom = box.getBottom() - HANDLE_OFFSET;
    return cornerAt(pointX, pointY, left, right, top, bottom, 2 * HANDLE_THICKNESS);
  }

  @Nullable
  private HudEditor.HandleSide edgeHitInner(final double pointX, final double pointY) {
    final Box box = this.box;
    // Edge strips leave 3 pixels at each end for the corner squares and start 1 pixel outside the
    // edge; on a box shorter than 6 the strip length is not positive, so containsRect rejects
    // every point.
    final int innerHeight = box.getHeight() - 2 * HANDLE_THICKNESS;
    final int innerWidth = box.getWidth() - 2 * HANDLE_THICKNESS;
    if (Box.containsRect(box.getX() - 1, box.getY() + HANDLE_OFFSET,
        HANDLE_THICKNESS, innerHeight, pointX, pointY)) {
      return HudEditor.HandleSide.LEFT;
    }
    if (Box.containsRect(box.getRight() - 1, box.getY() + HANDLE_OFFSET,
        HANDLE_THICKNESS, innerHeight, pointX, pointY)) {
      return HudEditor.HandleSide.RIGHT;
    }
    if (Box.containsRect(box.getX() + HANDLE_OFFSET, box.getY() - 1,
        innerWidth, HANDLE_THICKNESS, pointX, pointY)) {
      return HudEditor.HandleSide.TOP;
    }
    if (Box.containsRect(box.getX() + HANDLE_OFFSET, box.getBottom() - 1,
        innerWidth, HANDLE_THICKNESS, pointX, pointY)) {
      return HudEditor.HandleSide.BOTTOM;
    }
    return null;
  }

  @Nullable
  private HudEditor.HandleSide cornerHitOuter(final double pointX, final double pointY) {
    final Box box = this.box;
    // Outer corner squares are 6 wide and overlap the box by only 1 pixel: for a box at x = 10
    // with width 20, the left squares cover 5 to 10 and the right ones 29 to 34.
    final int reach = HANDLE_THICKNESS + 2;
    return cornerAt(pointX, pointY,
        box.getX() - reach, box.getRight() - 1,
        box.getY() - reach, box.getBottom() - 1, reach + 1);
  }

  @Nullable
  private HudEditor.HandleSide edgeHitOuter(final double pointX, final double pointY) {
    final Box box = this.box;
    // Outer edge strips lie fully outside the box and run its full length; where they meet the
    // corner squares, cornerHitOuter has already claimed the point.
    if (Box.containsRect(box.getX() - HANDLE_THICKNESS, box.getY(),
        HANDLE_THICKNESS, box.getHeight(), pointX, pointY)) {
      return HudEditor.HandleSide.LEFT;
    }
    if (Box.containsRect(box.getRight(), box.getY(),
        HANDLE_THICKNESS, box.getHeight(), pointX, pointY)) {
      return HudEditor.HandleSide.RIGHT;
    }
    if (Box.containsRect(box.getX(), box.getY() - HANDLE_THICKNESS,
        box.getWidth(), HANDLE_THICKNESS, pointX, pointY)) {
      return HudEditor.HandleSide.TOP;
    }
    if (Box.containsRect(box.getX(), box.getBottom(),
        box.getWidth(), HANDLE_THICKNESS, pointX, pointY)) {
      return HudEditor.HandleSide.BOTTOM;
    }
    return null;
  }

  @Nullable
  private static HudEditor.HandleSide cornerAt(final double pointX, final double pointY,
      final int left, final int right, final int top, final int bottom, final int size) {
    // When squares overlap on a tiny box, the first match in the order top-left, top-right,
    // bottom-left, bottom-right wins.
    if (Box.containsRect(left, top, size, size, pointX, pointY)) {
      return HudEditor.HandleSide.TOP_LEFT;
    }
    if (Box.containsRect(right, top, size, size, pointX, pointY)) {
      return HudEditor.HandleSide.TOP_RIGHT;
    }
    if (Box.containsRect(left, bottom, size, size, pointX, pointY)) {
      return HudEditor.HandleSide.BOTTOM_LEFT;
    }
    if (Box.containsRect(right, bottom, size, size, pointX, pointY)) {
      return HudEditor.HandleSide.BOTTOM_RIGHT;
    }
    return null;
  }

  private static int clamp(final int value, final int min, final int max) {
    // If max is below min, as when the row is wider than the screen, the upper bound is raised to
    // min, so the result is min: clamp(274, 0, -5) returns 0.
    return Math.max(min, Math.min(value, Math.max(min, max)));
  }

  static final class Box {

    private final int originX;
    private final int originY;
    private final int width;
    private final int height;

    int getRight() {
      return this.originX + this.width;
    }

    int getBottom() {
      return this.originY + this.height;
    }

    boolean contains(final double pointX, final double pointY) {
      return containsRect(this.originX, this.originY, this.width, this.height, pointX, pointY);
    }

    /**
     * Half-open test: the left and top edges are inside, the right and bottom edges are not, and a
     * rectangle with zero or negative width or height contains no point.
     */
    static boolean containsRect(final int x, final int y, final int width,
        final int height, final double pointX, final double pointY) {
      return width > 0 && height > 0
          && pointX >= x && pointX < x + width
          && pointY >= y && pointY < y + height;
    }

    @Override
    public boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Box)) {
        return false;
      }
      final Box other = (Box) o;
      if (this.getX() != other.getX()) {
        return false;
      }
      if (this.getY() != other.getY()) {
        return false;
      }
      if (this.getWidth() != other.getWidth()) {
        return false;
      }
      if (this.getHeight() != other.getHeight()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Combines the same four fields that equals compares, so equal boxes get equal hashes.
      final int PRIME = 59;
      int result = 1;
      result = result * PRIME + this.getX();
      result = result * PRIME + this.getY();
      result = result * PRIME + this.getWidth();
      result = result * PRIME + this.getHeight();
      return result;
    }

    @Override
    public String toString() {
      return "WishHudEditorHandles.Box(x=" + this.getX() + ", y=" + this.getY() + ", width="
          + this.getWidth() + ", height=" + this.getHeight() + ")";
    }

    public Box(final int x, final int y, final int width, final int height) {
      this.originX = x;
      this.originY = y;
      this.width = width;
      this.height = height;
    }

    public int getX() {
      return this.originX;
    }

    public int getY() {
      return this.originY;
    }

    public int getWidth() {
      return this.width;
    }

    public int getHeight() {
      return this.height;
    }
  }
}
