/*
 * Describes a render target by its raw handle, GL object ids and pixel size.
 */
package net.selvotro.feather;

@Deprecated
public interface RenderTargetHandle {
   Object getHandle();

   int getFramebufferId();

   int getColorTextureId();

   int getDepthTextureId();

   int getWidth();

   int getHeight();
}
