/*
 * Internal interface for low-level GL work passed around as integer handles, int buffers and
 * parameter codes. It covers deleting objects, reading integers, binding framebuffers, scissor,
 * blend, color mask, texture and pixel-store parameters, and vertex attribute setup. Framebuffer
 * binding and state application take a GlStateSnapshot, so an implementation can bring the
 * snapshot in line with the GL calls it makes.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface GlDriver {

  int getHandle();

  void readIntegers(IntBuffer buf);

  void deleteObject(final int handle);

  void deleteObjects(final IntBuffer buf);

  /**
   * Binds one framebuffer handle as both the read target and the draw target.
   */
  default void bindFramebuffer(final GlStateSnapshot stateManager, final int buffer) {
    bindFramebufferTargets(stateManager, buffer, buffer);
  }

  void bindFramebufferTargets(
      final GlStateSnapshot stateManager, final int readTarget, final int drawTarget);

  void applyStateManager(final GlStateSnapshot stateManager);

  void setScissor(int x, int y, int width, int height);

  void setBlend(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha);

  void setColorMask(int buffer, int red, int green, int blue, int alpha);

  int getIntParameter(int name, int i);

  void setTexParameter(int pname, int value);

  void setPixelStore(final int pname, final int value);

  void readIntegersInto(final int pname, final int[] values);

  void configureVertexAttrib(
      final int attribute,
      final int size,
      final int type,
      final int normalized,
      final int stride,
      final int bufferSize,
      final int buffer,
      final int offset,
      final int drawState,
      final int mode,
      final int first,
      final int count);
}
