/*
 * Read-only accessors for a render target, depth target, enabled flag and size.
 */
package net.selvotro.feather;

public interface RenderStateView {
    ChatMessage getRenderTarget();

    TextSequence getDepthTarget();

    boolean isEnabled();

    int getWidth();

    int getHeight();
}
