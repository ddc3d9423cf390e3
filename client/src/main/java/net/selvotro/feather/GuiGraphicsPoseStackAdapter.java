package net.selvotro.feather;

import it.unimi.dsi.fastutil.Stack;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.selvotro.feather.mixin.client.PoseAccessor;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import org.apache.commons.lang3.mutable.MutableFloat;
import org.jetbrains.annotations.NotNull;
import org.joml.Matrix3x2f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

/**
 * A pose stack adapter that forwards transformations to the 2D pose of a gui graphics,
 * tracking the z offset separately.
 */
@Deprecated
public class GuiGraphicsPoseStackAdapter extends class_4587 {

  private static final NamedPreconditions unsupportedReporter =
      Assertions.assertThat("FGuiGraphicsPoseStack");


  /**
   * The gui graphics that is being wrapped.
   */
  final class_332 guiGraphics;
  /**
   * The cached pose of the pose stack.
   */
  private class_4587.class_4665 cachedPose;
  /**
   * The z offset of the pose stack.
   */
  private final Stack<MutableFloat> zOffsets = new ObjectArrayList<>();

  /**
   * Create a new pose stack adapter for the given gui graphics.
   * @param guiGraphics The gui graphics to wrap
   */
  public GuiGraphicsPoseStackAdapter(class_332 guiGraphics) {
    this.guiGraphics = guiGraphics;
    // The stack starts with one z offset so peek(0) and top() always have an element; each pop
    // must match an earlier push or the stack runs empty.
    zOffsets.push(new MutableFloat(0.0f));
  }


  @Override
  public void method_46416(float x, float y, float z) {
    this.guiGraphics.method_51448().translate(x, y);
    // The 2D pose has no z, so z is summed into the top offset while only x and y reach the 3x2
    // matrix.
    zOffsets.peek(0).add(z);
    // Every transform clears the cached pose so method_23760 rebuilds it from the current matrix
    // and offset.
    cachedPose = null;
  }

  @Override
  public void method_22904(double x, double y, double z) {
    this.guiGraphics.method_51448().translate((float) x, (float) y);
    zOffsets.peek(0).add(z);
    cachedPose = null;
  }

  @Override
  public void method_22905(float x, float y, float z) {
    this.guiGraphics.method_51448().scale(x, y);
    final MutableFloat offset = zOffsets.peek(0);
    // Scaling multiplies the accumulated z offset, e.g. an offset of 2 scaled by z = 3 becomes 6.
    offset.setValue(offset.floatValue() * z);
    cachedPose = null;
  }

  @Override
  public void method_34425(Matrix4fc matrix4fc) {
    cachedPose = null;

    // Keep only the 2D affine part (x/y axes and x/y translation) of the 4x4 matrix
    final Matrix3x2f matrix2D = new Matrix3x2f(matrix4fc.m00(), matrix4fc.m01(), matrix4fc.m10(), matrix4fc.m11(),
        matrix4fc.m30(), matrix4fc.m31());
    this.guiGraphics.method_51448().mul(matrix2D);
    // Update z offset based on position.z
    MutableFloat offset = zOffsets.top();
    // The new offset is offset * m22 + m32, e.g. 1 * 2 + 5 = 7; any x/y-to-z coupling in the
    // matrix is dropped.
    offset.setValue(offset.getValue() * matrix4fc.m22() + matrix4fc.m32());
  }

  @Override
  public void method_22907(Quaternionfc quaternionfc) {
    cachedPose = null;

    // Extract Euler z rotation
    final float z = quaternionfc.getEulerAnglesXYZ(new Vector3f()).z;
    // Only the z Euler angle survives, since x and y rotations have no 2D form.
    final Matrix3x2f matrix2D = new Matrix3x2f().rotation(z);

    this.guiGraphics.method_51448().mul(matrix2D);
  }

  public void method_49278(Quaternionfc arg, float f, float g, float h) {
    cachedPose = null;

    unsupportedReporter.checkArgument(false, "Unsupported");
  }

  @Override
  public void method_22903() {
    this.cachedPose = null;
    // The matrix and the z offset are pushed together so a later pop restores both.
    this.guiGraphics.method_51448().pushMatrix();
    // Copy the top of the stack to the next.
    this.zOffsets.push(new MutableFloat(this.zOffsets.top().floatValue()));
  }

  @Override
  public void method_22909() {
    this.cachedPose = null;
    // This pop must stay paired with the offset pop to keep both stacks the same depth.
    this.guiGraphics.method_51448().popMatrix();
    // Pop the stack of the z offset.
    this.zOffsets.pop();
  }

  @Override
  public @NotNull class_4587.class_4665 method_23760() {
    // The pose is built lazily and reused until the next transform clears it.
    if (this.cachedPose == null) {
      this.cachedPose = new class_4587.class_4665();
      ((PoseAccessor) (Object) this.cachedPose).feather$pose().set(this.toMatrix4f());
    }
    return this.cachedPose;
  }

  @Override
  public void method_34426() {
    this.cachedPose = null;
    this.guiGraphics.method_51448().identity();
    this.zOffsets.top().setValue(0);
  }

  /**
   * Convert the gui graphics 3x2f matrix to a 4x4f matrix with the z offset.
   * @return The 4x4f matrix.
   */
  private Matrix4f toMatrix4f() {
    Matrix3x2f matrix2D = this.guiGraphics.method_51448();
    // The x/y translation goes in the last row, with the z offset as its z translation; z scale
    // stays 1.
    return new Matrix4f(
        matrix2D.m00(), matrix2D.m01(), 0, 0,
        matrix2D.m10(), matrix2D.m11(), 0, 0,
        0, 0, 1, 0,
        matrix2D.m20(), matrix2D.m21(), this.zOffsets.top().floatValue(), 1
    );
  }
}
