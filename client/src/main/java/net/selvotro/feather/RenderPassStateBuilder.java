/*
 * Collects clear, scissor and depth-mask settings through chained setters that return this. The
 * getters hand out the internal clear-color and scissor-box arrays themselves, so changes a caller
 * makes to them change the builder. clearEnabled is set only together with the clear color.
 * clearDepth has no setter and stays 1.0.
 */
package net.selvotro.feather;

@Deprecated
public class RenderPassStateBuilder {
   private boolean clearColorEnabled = false;
   private final float[] clearColor = new float[4];
   private boolean clearEnabled = false;
   private float clearDepth = 1.0F;
   private boolean clearStencilEnabled = false;
   private int clearStencil = 0;
   private boolean scissorEnabled = false;
   private boolean scissorRelative = false;
   private final int[] scissorBox = new int[4];
   private boolean depthMaskEnabled = false;

   public RenderPassStateBuilder setClearColorUniform(float v) {
      // Uses one value for all four channels. For example, 0.5 gives (0.5, 0.5, 0.5, 0.5).
      return this.setClearColor(v, v, v, v);
   }

   public RenderPassStateBuilder setClearColor(float r, float g, float b, float a) {
      this.clearColorEnabled = true;
      this.clearEnabled = true;
      this.clearColor[0] = r;
      this.clearColor[1] = g;
      this.clearColor[2] = b;
      this.clearColor[3] = a;
      return this;
   }

   public RenderPassStateBuilder disableClearColor() {
      // Both clear flags are dropped together, but the stored color values stay as they were.
      this.clearColorEnabled = false;
      this.clearEnabled = false;
      return this;
   }

   public RenderPassStateBuilder setClearStencil(int value) {
      this.clearStencilEnabled = true;
      this.clearStencil = value;
      return this;
   }

   public RenderPassStateBuilder enableScissorFullScreen() {
      this.scissorEnabled = true;
      // Relative mode leaves scissorBox untouched, so earlier coordinates remain in the array.
      this.scissorRelative = true;
      return this;
   }

   public RenderPassStateBuilder setScissor(int x, int y, int w, int h) {
      this.scissorEnabled = true;
      // An explicit box switches off relative mode.
      this.scissorRelative = false;
      this.scissorBox[0] = x;
      this.scissorBox[1] = y;
      this.scissorBox[2] = w;
      this.scissorBox[3] = h;
      return this;
   }

   public RenderPassStateBuilder disableScissor() {
      // Only the enabled flag changes, so relative mode and the box survive a disable.
      this.scissorEnabled = false;
      return this;
   }

   public RenderPassStateBuilder enableDepthMask() {
      this.depthMaskEnabled = true;
      return this;
   }

   public boolean isClearColorEnabled() {
      return this.clearColorEnabled;
   }

   public float[] getClearColor() {
      return this.clearColor;
   }

   public boolean isClearEnabled() {
      return this.clearEnabled;
   }

   public float getClearDepth() {
      return this.clearDepth;
   }

   public boolean isClearStencilEnabled() {
      return this.clearStencilEnabled;
   }

   public int getClearStencil() {
      return this.clearStencil;
   }

   public boolean isScissorEnabled() {
      return this.scissorEnabled;
   }

   public boolean isScissorRelative() {
      return this.scissorRelative;
   }

   public int[] getScissorBox() {
      return this.scissorBox;
   }

   public boolean isDepthMaskEnabled() {
      return this.depthMaskEnabled;
   }
}
