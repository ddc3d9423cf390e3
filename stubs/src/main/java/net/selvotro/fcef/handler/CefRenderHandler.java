// Stand-in for the browser binding's net.selvotro.fcef.handler.CefRenderHandler: receives the painted frames of an
// off-screen browser, as pixels or as a shared texture handle.
package net.selvotro.fcef.handler;

import java.nio.ByteBuffer;

import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.CefRect;

public interface CefRenderHandler {
    default void onPaint(CefBrowser browser, boolean popup, CefRect dirtyRect, ByteBuffer buffer, int width, int height) {
    }

    default void onAcceleratedPaint(CefBrowser browser, boolean popup, long sharedHandle) {
    }

    default void onAcceleratedPaint2(CefBrowser browser, boolean popup, long sharedHandle, boolean newTexture) {
    }
}
