/*
 * Vanilla backups. Blend and depth read the game's GlStateManager cached fields instead of
 * querying GL, and write state back through GlStateUtil. The texture backup reads and writes
 * through the object returned by method_22974.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;

import net.minecraft.class_310;

public class GlStateBackups {
    public GlStateBackups() {
    }

    public static class VanillaTextureBackup extends GlStateBackup.TextureBackup {
        public VanillaTextureBackup() {
        }

        @Override
        public void save() {
            // The object is cast to Toggleable2 to read its enabled flag.
            this.enabled =
                    ((Toggleable2)class_310.method_1551().field_1773.method_22974()).enabled();
        }

        @Override
        public void reset() {
            // Calls one of two methods on the same object, depending on the saved flag.
            if (this.enabled) {
                class_310.method_1551().field_1773.method_22974().method_3316();
            } else {
                class_310.method_1551().field_1773.method_22974().method_3315();
            }

        }
    }

    public static class VanillaBlendBackup extends GlStateBackup.BlendBackup {
        public VanillaBlendBackup() {
        }

        @Override
        public void save() {
            // Reads the cached fields, so what is saved is the state GlStateManager last recorded.
            this.enabled = GlStateManager.BLEND.field_5045.field_5051;
            this.srcRgb = GlStateManager.BLEND.field_5049;
            this.srcAlpha = GlStateManager.BLEND.field_5047;
            this.dstRgb = GlStateManager.BLEND.field_5048;
            this.dstAlpha = GlStateManager.BLEND.field_5046;
        }

        @Override
        public void reset() {
            if (this.enabled) {
                GlStateUtil.enableBlend();
            } else {
                GlStateUtil.disableBlend();
            }

            // Arguments follow blendFuncSeparate's order: source RGB, destination RGB, source
            // alpha, destination alpha. This differs from the order in which save filled the
            // fields.
            GlStateUtil.blendFuncSeparate(this.srcRgb, this.dstRgb, this.srcAlpha, this.dstAlpha);
        }
    }

    public static class VanillaDepthBackup extends GlStateBackup.DepthBackup {
        public VanillaDepthBackup() {
        }

        @Override
        public void save() {
            this.enabled = GlStateManager.DEPTH.field_5074.field_5051;
            this.depthMask = GlStateManager.DEPTH.field_5076;
            this.depthFunc = GlStateManager.DEPTH.field_5075;
        }

        @Override
        public void reset() {
            // Mask and function are written first, then the test is enabled or disabled,
            // regardless of the saved enabled value.
            GlStateUtil.setDepthMask(this.depthMask);
            GlStateUtil.setDepthFunc(this.depthFunc);
            if (this.enabled) {
                GlStateUtil.enableDepthTest();
            } else {
                GlStateUtil.disableDepthTest();
            }

        }
    }
}
