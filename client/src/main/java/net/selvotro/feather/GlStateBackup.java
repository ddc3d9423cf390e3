/*
 * Holds static, reassignable backup slots for texture, depth and blend state, plus a float
 * rectangle. By default each slot holds the vanilla implementation from GlStateBackups. Each
 * backup's save records the current state into its public fields, and reset reapplies those
 * fields, so save must run before reset to restore anything real.
 */
package net.selvotro.feather;

@Deprecated
public class GlStateBackup {

    public static TextureBackup textureBackup = new GlStateBackups.VanillaTextureBackup();
    public static DepthBackup depthBackup = new GlStateBackups.VanillaDepthBackup();
    public static BlendBackup blendBackup = new GlStateBackups.VanillaBlendBackup();
    public static GlStateBackup.FloatBackup floatBackup = new GlStateBackup.FloatBackup();
    public static int savedCount = 0;

    /**
     * Contract for each backup: save copies the current state into fields, and reset writes those
     * fields back.
     */
    public abstract static class StateBackup {
        public abstract void save();

        public abstract void reset();
    }

    /**
     * Plain holder for four floats. It has no save or reset logic.
     */
    public static class FloatBackup {
        public float x;
        public float y;
        public float width;
        public float height;

        public FloatBackup() {
        }
    }

    public abstract static class BlendBackup extends GlStateBackup.StateBackup {
        public boolean enabled;
        public int srcRgb;
        public int dstRgb;
        public int srcAlpha;
        public int dstAlpha;

        public BlendBackup() {
        }
    }

    public abstract static class DepthBackup extends GlStateBackup.StateBackup {
        public boolean enabled;
        /**
         * These defaults apply until the first save, so a reset before any save writes them and,
         * with enabled false, disables the depth test.
         */
        public boolean depthMask = true;
        public int depthFunc = 513;

        public DepthBackup() {
        }
    }

    public abstract static class TextureBackup extends GlStateBackup.StateBackup {
        public boolean enabled;

        public TextureBackup() {
        }
    }
}
