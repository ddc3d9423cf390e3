/*
 * Receives low-level drawing and state calls: layer selection, GL state binding, recorded
 * commands, viewport size, shapes, lines and pixels. It is marked as internal API.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface RenderCommandSink {
    int getLayer();

    void setLayer(int layer);

    void bindTexture(GlStateSnapshot state, int unit);

    void attach(GlStateSnapshot state);

    /**
     * Defaults to true, so implementations draw unless they override it.
     */
    default boolean shouldRender() {
        return true;
    }

    void recordCommand(int type, int x, int y, long value, int flags);

    void setViewport(int width, int height);

    void drawQuad(int x, int y, int width, int height, boolean filled, int color);

    void fillRect(int x, int y, int width, int height, int color);

    void clearRegion(int x, int y, int color);

    void moveTo(int x, int y);

    void lineTo(int x, int y);

    void setPixel(int x, int y, int color);
}
