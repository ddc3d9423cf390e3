package net.selvotro.feather.platform;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.platform.win32.WinDef.POINT;
import com.sun.jna.platform.win32.WinDef.RECT;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.selvotro.feather.LoggerFactory2;
import net.selvotro.feather.Platform2;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.lwjgl.glfw.GLFWNativeWin32;

/**
 * Windows only. Measures how much of the Minecraft window is covered by windows stacked in front of it.
 *
 * <p>Everything here is best effort and never throws. The first failure logs a warning, disables sampling for the
 * rest of the session and reports the window as visible.
 */
public final class WindowOcclusion {
  private static final Logger logger = LoggerFactory2.createAllLevelLogger("WindowOcclusion");

  /** Upper bound on the number of windows walked in front of the target */
  private static final int MAX_WINDOWS_WALKED = 4096;

  /** Relationship that walks the Z order one step toward the front */
  private static final int GW_HWNDPREV = 3;

  /** Root window, walking up the chain of parent windows */
  private static final int GA_ROOT = 2;

  /** DWM attribute that is non-zero when the window is cloaked */
  private static final int DWMWA_CLOAKED = 14;

  /** Layered windows with an alpha below this do not count as covering */
  private static final int MIN_OPAQUE_ALPHA = 200;

  /** Points sampled within each axis of an occluder's rectangle to decide whether it is on top */
  private static final double[] SAMPLE_FRACTIONS = {1 / 6.0, 0.5, 5 / 6.0};

  /**
   * Evaluated once at class initialisation; short-circuiting means the native libraries are never
   * loaded off Windows.
   */
  private static final boolean SUPPORTED = Platform2.isWindows() && isAvailable();
  /**
   * Sticky for the session: once set, every later call returns full visibility without touching
   * native code.
   */
  private static boolean sampleFailed;
  /** Class names and shares of the main covering windows found by the last sample */
  private static volatile String lastSummary = "";

  private WindowOcclusion() {}

  /**
   * Fraction of the window that is visible, in [0, 1]. 1.0 means nothing above it, 0 means fully covered.
   */
  public static double visibleFraction() {
    if (!SUPPORTED || sampleFailed) {
      return 1.0;
    }

    try {
      return computeVisibleFraction();
    } catch (Throwable t) {
      sampleFailed = true;
      logger.warn("Window occlusion sampling failed, assuming the window is visible", t);
      return 1.0;
    }
  }

  /**
   * Visible fraction of several rectangles of the window's client area, sampled in one pass.
   *
   * <p>Each rectangle is given as {left, top, right, bottom} in client coordinates.
   */
  public static double[] visibleFractions(int[][] slots) {
    double[] fractions = new double[slots.length];
    Arrays.fill(fractions, 1.0);

    if (!SUPPORTED || sampleFailed) {
      return fractions;
    }

    try {
      computeFractions(slots, fractions);
    } catch (Throwable t) {
      sampleFailed = true;
      logger.warn("Window occlusion sampling failed, assuming the window is visible", t);
      Arrays.fill(fractions, 1.0);
    }
    return fractions;
  }

  private static double computeVisibleFraction() {
    HWND target = getTargetWindow();
    if (target == null) {
      return 1.0;
    }

    if (!User32Ex.INSTANCE.IsWindowVisible(target) || isCloaked(target)) {
      return 0.0;
    }

    Rect2 targetRect = getWindowRect(target);
    if (targetRect == null || targetRect.isEmpty()) {
      return 0.0;
    }

    List<Rect2> covers = findCoveringWindows(target, targetRect);
    if (covers.isEmpty()) {
      return 1.0;
    }

    double covered = unionArea(covers);
    // Cannot be zero because empty rectangles returned earlier.
    double total = (double) targetRect.width() * targetRect.height();
    return Math.max(0, Math.min(1, 1 - covered / total));
  }

  /**
   * Fractions arrive pre-filled with 1.0, so early returns report the slots as visible, while a
   * hidden, cloaked or empty window sets them all to 0.
   */
  private static void computeFractions(int[][] slots, double[] fractions) {
    HWND target = getTargetWindow();
    if (target == null) {
      return;
    }

    if (!User32Ex.INSTANCE.IsWindowVisible(target) || isCloaked(target)) {
      Arrays.fill(fractions, 0.0);
      return;
    }

    Rect2 targetRect = getWindowRect(target);
    if (targetRect == null) {
      return;
    }

    if (targetRect.isEmpty()) {
      Arrays.fill(fractions, 0.0);
      return;
    }

    // Client (0,0) in screen coordinates. With origin (100, 50), slot {0, 0, 200, 100} becomes
    // screen rectangle (100, 50, 300, 150).
    POINT origin = new POINT(0, 0);
    if (!User32Ex.INSTANCE.ClientToScreen(target, origin)) {
      return;
    }

    List<Rect2> covers = findCoveringWindows(target, targetRect);

    for (int i = 0; i < slots.length; i++) {
      int[] slot = slots[i];
      // A slot lying entirely outside the window rectangle gets 0.
      Rect2 rect =
          intersect(
              new Rect2(
                  origin.x + slot[0],
                  origin.y + slot[1],
                  origin.x + slot[2],
                  origin.y + slot[3]),
              targetRect);
      if (rect == null) {
        fractions[i] = 0;
        continue;
      }

      if (covers.isEmpty()) {
        continue;
      }

      // Covers are clipped to the slot so the union counts only area inside it.
      List<Rect2> slotCovers = new ArrayList<>();
      for (Rect2 cover : covers) {
        Rect2 clipped = intersect(cover, rect);
        if (clipped != null) {
          slotCovers.add(clipped);
        }
      }
      if (slotCovers.isEmpty()) {
        continue;
      }

      double area = (double) rect.width() * rect.height();
      fractions[i] = Math.max(0, Math.min(1, 1 - unionArea(slotCovers) / area));
    }
  }

  private static HWND getTargetWindow() {
    long glfwWindow = class_310.method_1551().method_22683().method_4490();
    if (glfwWindow == 0) {
      return null;
    }

    HWND target = new HWND(new Pointer(GLFWNativeWin32.glfwGetWin32Window(glfwWindow)));
    return User32Ex.INSTANCE.IsWindow(target) ? target : null;
  }

  /**
   * Each window in front of the target that covers it, intersected with the target's own rectangle.
   *
   * <p>Also records a summary of the covering windows for {@link #getLastSummary()}.
   */
  private static List<Rect2> findCoveringWindows(HWND target, Rect2 targetRect) {
    List<Rect2> covers = new ArrayList<>();
    List<String> names = new ArrayList<>();
    List<Double> fractions = new ArrayList<>();
    double total = (double) targetRect.width() * targetRect.height();

    // GW_HWNDPREV moves toward the front, so only windows stacked above the target are examined.
    HWND candidate = User32Ex.INSTANCE.GetWindow(target, GW_HWNDPREV);
    int walked = 0;
    // Post-increment examines at most MAX_WINDOWS_WALKED windows, bounding the walk even if the Z
    // order keeps changing.
    while (candidate != null && walked++ < MAX_WINDOWS_WALKED) {
      // An unreadable rectangle makes intersect return null, so that window is skipped.
      Rect2 overlap = intersect(getWindowRect(candidate), targetRect);
      if (overlap != null && isOccluding(candidate, overlap)) {
        covers.add(overlap);
        names.add(getClassNameOf(candidate));
        // Share of the whole target rectangle, not of any slot: a 400x300 overlap on an 800x600
        // window gives 0.25.
        fractions.add(overlap.width() * overlap.height() / total);
      }
      candidate = User32Ex.INSTANCE.GetWindow(candidate, GW_HWNDPREV);
    }

    // Volatile because the summary may be read from other threads. It is replaced on every sample.
    lastSummary = covers.isEmpty() ? "" : formatSummary(names, fractions);
    return covers;
  }

  /**
   * What covered the window on the last sample, or empty when nothing did.
   */
  public static String getLastSummary() {
    return lastSummary;
  }

  /** Up to three occluders, largest share of the window first, with its share rounded to a percent */
  private static String formatSummary(List<String> names, List<Double> fractions) {
    Integer[] order = new Integer[names.size()];
    for (int i = 0; i < order.length; i++) {
      order[i] = i;
    }
    // Sorts indices by descending share. Object sorting is stable, so ties keep walk order.
    Arrays.sort(order, (a, b) -> Double.compare(fractions.get(b), fractions.get(a)));

    StringBuilder out = new StringBuilder();
    for (int i = 0; i < Math.min(3, order.length); i++) {
      if (i > 0) {
        out.append(", ");
      }
      out.append(names.get(order[i]))
          .append(' ')
          .append(Math.round(100 * fractions.get(order[i])))
          .append('%');
    }
    return out.toString();
  }

  /**
   * The rectangle passed in is the overlap with the target, which the hit-test fallback samples.
   */
  private static boolean isOccluding(HWND window, Rect2 targetRect) {
    if (!User32Ex.INSTANCE.IsWindowVisible(window) || User32Ex.INSTANCE.IsIconic(window)) {
      return false;
    }

    if (isCloaked(window)) {
      return false;
    }

    // GWL_EXSTYLE
    int exStyle = User32Ex.INSTANCE.GetWindowLong(window, -20);
    // WS_EX_TRANSPARENT
    if ((exStyle & 0x20) != 0) {
      // Windows with this style are treated as see-through.
      return false;
    }

    // WS_EX_LAYERED
    if ((exStyle & 0x80000) != 0) {
      ByteByReference alpha = new ByteByReference();
      IntByReference flags = new IntByReference();

      // When the layered attributes cannot be read, fall back to checking whether the window is
      // actually found on top.
      if (!User32Ex.INSTANCE.GetLayeredWindowAttributes(window, null, alpha, flags)) {
        return isVisibleOver(window, targetRect);
      }

      // Masked because Java bytes are signed: an alpha of 255 would otherwise read as -1.
      // LWA_ALPHA: the alpha value only applies when this flag is set.
      if ((flags.getValue() & 0x2) != 0 && (alpha.getValue() & 0xFF) < MIN_OPAQUE_ALPHA) {
        return false;
      }
    }

    return true;
  }

  /** Area covered by the union of the rectangles, computed over the grid of their sorted edges */
  private static double unionArea(List<Rect2> covers) {
    // Two 10x10 squares at x=0 and x=5 give edges 0, 5, 10, 15. Three strips are covered, for 150
    // rather than 200.
    int[] xs = new int[covers.size() * 2];
    int[] ys = new int[covers.size() * 2];
    for (int i = 0; i < covers.size(); i++) {
      Rect2 rect = covers.get(i);
      xs[i * 2] = rect.left;
      xs[i * 2 + 1] = rect.right;
      ys[i * 2] = rect.top;
      ys[i * 2 + 1] = rect.bottom;
    }
    Arrays.sort(xs);
    Arrays.sort(ys);

    double area = 0;
    for (int x = 0; x < xs.length - 1; x++) {
      // Duplicate edges produce zero-width strips that contribute nothing.
      if (xs[x] == xs[x + 1]) {
        continue;
      }

      for (int y = 0; y < ys.length - 1; y++) {
        if (ys[y] == ys[y + 1]) {
          continue;
        }

        // Every grid cell is either fully inside a cover or outside it, so testing containment is exact
        for (Rect2 cover : covers) {
          if (cover.left <= xs[x] && cover.right >= xs[x + 1] && cover.top <= ys[y]
              && cover.bottom >= ys[y + 1]) {
            area += (double) (xs[x + 1] - xs[x]) * (ys[y + 1] - ys[y]);
            break;
          }
        }
      }
    }
    return area;
  }

  private static String getClassNameOf(HWND window) {
    // Longer class names are truncated. A zero length yields "?".
    char[] name = new char[128];
    int length = User32Ex.INSTANCE.GetClassName(window, name, name.length);
    return length > 0 ? new String(name, 0, length) : "?";
  }

  /**
   * Whether the window is the one found at any of a grid of points sampled across {@code targetRect}.
   */
  private static boolean isVisibleOver(HWND window, Rect2 targetRect) {
    // A disabled window does not count as covering
    if (!User32Ex.INSTANCE.IsWindowEnabled(window)) {
      return false;
    }

    // Roots are compared because WindowFromPoint returns the deepest child at the point, not the
    // top-level window.
    HWND root = User32Ex.INSTANCE.GetAncestor(window, GA_ROOT);
    if (root == null) {
      // Without a root, the window is counted as covering.
      return true;
    }

    for (double fractionX : SAMPLE_FRACTIONS) {
      for (double fractionY : SAMPLE_FRACTIONS) {
        POINT.ByValue point = new POINT.ByValue();
        // For a width of 600, the nine points use offsets 100, 300 and 500 on each axis.
        point.x = targetRect.left + (int) (targetRect.width() * fractionX);
        point.y = targetRect.top + (int) (targetRect.height() * fractionY);

        HWND hit = User32Ex.INSTANCE.WindowFromPoint(point);
        if (hit != null && root.equals(User32Ex.INSTANCE.GetAncestor(hit, GA_ROOT))) {
          return true;
        }
      }
    }

    return false;
  }

  /** Whether the DWM reports the window as cloaked */
  private static boolean isCloaked(HWND window) {
    IntByReference cloaked = new IntByReference();
    int result =
        DwmApi.INSTANCE.DwmGetWindowAttribute(window, DWMWA_CLOAKED, cloaked, Integer.BYTES);
    // A failed DWM call (non-zero HRESULT) counts as not cloaked.
    return result == 0 && cloaked.getValue() != 0;
  }

  /** Screen rectangle of the window, or null when it cannot be read */
  private static Rect2 getWindowRect(HWND window) {
    RECT rect = new RECT();
    if (!User32Ex.INSTANCE.GetWindowRect(window, rect)) {
      return null;
    }
    return new Rect2(rect.left, rect.top, rect.right, rect.bottom);
  }

  private static Rect2 intersect(Rect2 a, Rect2 b) {
    if (a == null || b == null) {
      return null;
    }

    Rect2 overlap =
        new Rect2(
            Math.max(a.left, b.left),
            Math.max(a.top, b.top),
            Math.min(a.right, b.right),
            Math.min(a.bottom, b.bottom));

    // Touching or disjoint rectangles yield null, which callers treat as no overlap.
    return overlap.isEmpty() ? null : overlap;
  }

  private static boolean isAvailable() {
    try {
      // Reading INSTANCE triggers Native.load. A missing library throws here during interface
      // initialisation.
      return User32Ex.INSTANCE != null && DwmApi.INSTANCE != null;
    } catch (Throwable t) {
      logger
          .warn("Window occlusion is unavailable, assuming the window is visible: {}", t.toString());
      return false;
    }
  }

  static final class Rect2 {
    final int left;
    final int top;
    final int right;
    final int bottom;

    Rect2(int left, int top, int right, int bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
    }

    int width() {
      return right - left;
    }

    int height() {
      return bottom - top;
    }

    boolean isEmpty() {
      // Zero or inverted extents count as empty.
      return width() <= 0 || height() <= 0;
    }
  }

  interface User32Ex extends StdCallLibrary {
    User32Ex INSTANCE =
        Native.load("user32", User32Ex.class, W32APIOptions.DEFAULT_OPTIONS);

    boolean IsWindow(HWND hWnd);

    boolean IsWindowVisible(HWND hWnd);

    boolean IsIconic(HWND hWnd);

    boolean IsWindowEnabled(HWND hWnd);

    HWND GetWindow(HWND hWnd, int uCmd);

    HWND GetAncestor(HWND hWnd, int gaFlags);

    HWND WindowFromPoint(POINT.ByValue point);

    boolean GetWindowRect(HWND hWnd, RECT lpRect);

    boolean ClientToScreen(HWND hWnd, POINT lpPoint);

    int GetWindowLong(HWND hWnd, int nIndex);

    boolean GetLayeredWindowAttributes(HWND hWnd, IntByReference crKey, ByteByReference bAlpha,
        IntByReference dwFlags);

    int GetClassName(HWND hWnd, char[] lpClassName, int nMaxCount);
  }

  interface DwmApi extends StdCallLibrary {
    DwmApi INSTANCE =
        Native.load("dwmapi", DwmApi.class, W32APIOptions.DEFAULT_OPTIONS);

    int DwmGetWindowAttribute(HWND hwnd, int dwAttribute, IntByReference pvAttribute, int cbAttribute);
  }
}
