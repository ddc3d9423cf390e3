/*
 * Shared static snapshot holders and their abstract base types. Each holder keeps a single
 * capture, so capturing again before reset overwrites the first.
 */
package net.selvotro.feather;

@Deprecated
public class GlStateSnapshots {

  public static ToggleState toggleSnapshot = new GlStateRestorers.ToggleStateRestorer();
  public static DepthState depthSnapshot = new GlStateRestorers.DepthStateRestorer();
  public static BlendState blendSnapshot = new GlStateRestorers.BlendStateRestorer();
  public static FloatRect rectSnapshot = new FloatRect();
  public static int stateVersion = 0;

  public abstract static class StateSnapshot {
    public abstract void capture();

    public abstract void reset();
  }

  public abstract static class ToggleState extends StateSnapshot {

    public boolean enabled;
  }

  public abstract static class DepthState extends StateSnapshot {

    public boolean enabled;
    /**
     * These defaults apply when reset runs without a prior capture.
     */
    public boolean depthMask = true;
    public int depthFunc = 0x0201;
  }

  public abstract static class BlendState extends StateSnapshot {

    public boolean enabled;
    public int srcRgb;
    public int dstRgb;
    public int srcAlpha;
    public int dstAlpha;
  }

  public static class FloatRect {

    public float x;
    public float y;
    public float width;
    public float height;
  }
}
