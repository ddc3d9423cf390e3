/*
 * Copies an image file to the system clipboard by a route chosen per platform. On macOS it sends
 * Objective-C messages by reflection through the ca.weblite.objc Client and Proxy classes.
 * Elsewhere it decodes the file with ImageIO and hands it to the AWT clipboard. Failures are
 * logged or dropped and never thrown to the caller.
 */
package net.selvotro.feather;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.Logger;

public class ImageClipboard {
    private static final Logger logger = DevLog.getLogger("ImageClipboard");

    /**
     * Any exception from the native path is logged, including a missing ca.weblite.objc library,
     * and the AWT path is then not tried as a fallback.
     */
    public static void copyImage(File file) {
        if (Platform2.isMacOS()) {
            try {
                copyImageNative(file.getAbsolutePath());
            } catch (Exception e) {
                logger.error("Failed to copy image to clipboard");
            }

            return;
        }

        copyImageAwt(file);
    }

    private static void copyImageAwt(File file) {
        BufferedImage image;
        try {
            image = ImageIO.read(file);
        } catch (IOException e) {
            logger.error("Could not read image from file: " + file.getAbsolutePath());
            return;
        }

        ImageTransferable transferable = new ImageTransferable(image);
        Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

        try {
            // Errors from setting the clipboard are dropped without a log, unlike the read failure
            // above.
            systemClipboard.setContents(transferable, null);
        } catch (Exception ignored) {
        }
    }

    /**
     * The bridge classes are resolved by name at runtime, so this class compiles without them.
     * Each message is sent through the reflective sendProxy, send and sendBoolean handles looked
     * up here.
     */
    private static void copyImageNative(String path) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class clientClass = Class.forName("ca.weblite.objc.Client");
        Object client = clientClass.getMethod("getInstance").invoke(null);
        Method clientSendProxy = clientClass.getMethod("sendProxy", String.class, String.class, Object[].class);
        Object url = clientSendProxy.invoke(client, "NSURL", "fileURLWithPath:", new Object[]{path});
        Object nsImage = clientSendProxy.invoke(client, "NSImage", "alloc", new Object[0]);

        Class proxyClass = Class.forName("ca.weblite.objc.Proxy");
        Method proxySend = proxyClass.getMethod("send", String.class, Object[].class);
        Method proxySendProxy = proxyClass.getMethod("sendProxy", String.class, Object[].class);
        Method proxySendBoolean = proxyClass.getMethod("sendBoolean", String.class, Object[].class);

        // The image is initialised from the file URL before it is wrapped in a one-element array,
        // because writeObjects: takes a collection of objects.
        proxySend.invoke(nsImage, "initWithContentsOfURL:", new Object[]{url});
        Object nsArray = proxySendProxy.invoke(clientSendProxy.invoke(client, "NSArray", "array", new Object[0]), "arrayByAddingObject:", new Object[]{nsImage});
        Object pasteboard = clientSendProxy.invoke(client, "NSPasteboard", "generalPasteboard", new Object[0]);

        // The pasteboard is cleared first so that the image replaces its contents instead of being
        // added to them.
        proxySend.invoke(pasteboard, "clearContents", new Object[0]);
        proxySendBoolean.invoke(pasteboard, "writeObjects:", new Object[]{nsArray});
    }
}
