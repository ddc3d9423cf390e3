/*
 * Common view of a framebuffer: its handle object, GL ids and pixel size.
 */
package net.selvotro.feather;

public interface FramebufferHandle {

    Object getHandle();

    int getFramebufferId();

    int getColorTextureId();

    int getDepthTextureId();

    int getWidth();

    int getHeight();
}
