package wish.client.gui;

import java.io.InputStream;

import wish.client.asset.WishAssetManager;

/**
 * The menu background image. preloadAsync reads the image bytes off the render thread; the GL
 * texture is made on the first getTextureId call, which runs on the render thread.
 */
public final class WishBackgroundTexture {

    private static final String RESOURCE_PATH = "/assets/wish/textures/gui/menu/tlo.png";

    private static volatile byte[] imageBytes;
    private static volatile boolean readAttempted;
    private static int textureId;

    private WishBackgroundTexture() {}

    public static void preloadAsync() {
        Thread t = new Thread(WishBackgroundTexture::readBytes, "WishBackgroundPreload");
        t.setDaemon(true);
        t.start();
    }

    private static synchronized void readBytes() {
        if (readAttempted) {
            return;
        }
        readAttempted = true;
        try (InputStream is = WishBackgroundTexture.class.getResourceAsStream(RESOURCE_PATH)) {
            if (is != null) {
                imageBytes = is.readAllBytes();
            }
        } catch (Throwable t) {
            System.err.println("[WishBackgroundTexture] Could not read " + RESOURCE_PATH + ": " + t);
        }
    }

    /**
     * The GL texture id, or 0 while the image is not read or could not be uploaded. Must run on
     * the thread with the current GL context.
     */
    public static synchronized int getTextureId() {
        if (textureId > 0) {
            return textureId;
        }
        if (!readAttempted) {
            readBytes();
        }
        byte[] bytes = imageBytes;
        if (bytes == null) {
            return 0;
        }
        textureId = WishAssetManager.getInstance().uploadEncodedBytes(bytes);
        if (textureId > 0) {
            imageBytes = null;
        }
        return textureId;
    }
}
