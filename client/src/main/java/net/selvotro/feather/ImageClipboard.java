/*
 * Copies an image file to the clipboard. On macOS it goes through an Objective-C bridge that is
 * reached entirely by reflection, building an NSImage and writing it to the general pasteboard. On
 * other systems it reads the file with ImageIO and hands an ImageTransferable to AWT's system
 * clipboard. Errors from either path are logged or swallowed rather than passed to the caller.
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

public class ImageClipboard {
    public static void copyImageToClipboard(File input) {
        if (DesktopHelper.isMacOs()) {
            try {
                // The absolute path is needed because NSURL fileURLWithPath: is given the path
                // string as-is.
                copyImageViaObjc(input.getAbsolutePath());
            } catch (Exception ex) {
                // Catches every reflective failure, including a missing bridge class, and logs
                // without the exception details.
                Loggers.LOGGER.error("Failed to copy image to clipboard");
            }
        } else {
            copyImageToSystemClipboard(input);
        }
    }

    private static void copyImageToSystemClipboard(File img) {
        BufferedImage image;
        try {
            image = ImageIO.read(img);
        } catch (IOException e) {
            Loggers.LOGGER.error("Could not read image from file: " + img.getAbsolutePath());
            return;
        }

        ImageTransferable c = new ImageTransferable(image);

        Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        try {
            // A null owner means no callback when another application takes over the clipboard.
            systemClipboard.setContents(c, null);
        } catch (Exception ignored) {
        }
    }

    private static void copyImageViaObjc(String path) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Loaded by name, so the bridge classes are needed only at run time; if they are absent,
        // ClassNotFoundException reaches the catch in copyImageToClipboard.
        Class clientClass = Class.forName("ca.weblite.objc.Client");
        Method getInstance = clientClass.getMethod("getInstance");
        Object objcClientInstance = getInstance.invoke(null);

        Method sendProxy = clientClass.getMethod("sendProxy", String.class, String.class, Object[].class);
        Object url = sendProxy.invoke(objcClientInstance, "NSURL", "fileURLWithPath:", new Object[] { path });
        Object image = sendProxy.invoke(objcClientInstance, "NSImage", "alloc", new Object[] { });

        Class proxyClass = Class.forName("ca.weblite.objc.Proxy");
        Method proxySend = proxyClass.getMethod("send", String.class, Object[].class);
        Method proxySendProxy = proxyClass.getMethod("sendProxy", String.class, Object[].class);
        Method proxySendBoolean = proxyClass.getMethod("sendBoolean", String.class, Object[].class);

        // Completes the Objective-C alloc/init pair started above, loading the image from the file
        // URL.
        proxySend.invoke(image, "initWithContentsOfURL:", new Object[] { url });

        Object nsArray = sendProxy.invoke(objcClientInstance, "NSArray", "array", new Object[] { });
        // writeObjects: takes an array, so the single image is wrapped in one.
        Object imageArray = proxySendProxy.invoke(nsArray, "arrayByAddingObject:", new Object[] { image });
        Object pb = sendProxy.invoke(objcClientInstance, "NSPasteboard", "generalPasteboard", new Object[] { });

        // The pasteboard is cleared first so that the image replaces its previous contents rather
        // than joining them.
        proxySend.invoke(pb, "clearContents", new Object[] { });
        proxySendBoolean.invoke(pb, "writeObjects:", new Object[] { imageArray });
    }
}
