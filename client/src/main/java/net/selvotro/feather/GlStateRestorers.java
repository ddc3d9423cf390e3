/*
 * Concrete snapshots that copy the tracked GL state in capture and apply it again in reset.
 * capture must run first, or reset applies the defaults declared in GlStateSnapshots.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;

import net.minecraft.class_310;

public class GlStateRestorers {

  public static class ToggleStateRestorer extends GlStateSnapshots.ToggleState {

    @Override
    public void capture() {
      // Reads the Switchable view of the client's field_1773.method_22974() object, and reset
      // calls method_3316 or method_3315 on that same object.
      this.enabled = ((Switchable) class_310.method_1551().field_1773.method_22974()).isActive();
    }

    @Override
    public void reset() {
      if (this.enabled) {
        class_310.method_1551().field_1773.method_22974().method_3316();
      } else {
        class_310.method_1551().field_1773.method_22974().method_3315();
      }
    }
  }

  public static class BlendStateRestorer extends GlStateSnapshots.BlendState {

    @Override
    public void capture() {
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

      // The argument order is source RGB, destination RGB, source alpha, destination alpha, which
      // differs from the order the fields are captured in.
      GlStateUtil.blendFuncSeparate(this.srcRgb, this.dstRgb, this.srcAlpha, this.dstAlpha);
    }
  }

  public static class DepthStateRestorer extends GlStateSnapshots.DepthState {

    @Override
    public void capture() {
      this.enabled = GlStateManager.DEPTH.field_5074.field_5051;
      this.depthMask = GlStateManager.DEPTH.field_5076;
      this.depthFunc = GlStateManager.DEPTH.field_5075;
    }

    @Override
    public void reset() {
      // Mask and function are applied before the test is switched, whether it ends up enabled or
      // not.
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
