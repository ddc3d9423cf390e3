/*
 * Copies an image file to the operating system clipboard as image data, choosing a routine per
 * platform, and falls back to putting the file's absolute path on the text clipboard. copyImage
 * catches any Throwable from copyImageForPlatform, which dispatches to the Windows, macOS or Linux
 * routine. Windows goes through JNA calls into user32 and kernel32 and writes both a DIB built by
 * encodeDib and PNG bytes. macOS tries an Objective-C bridge by reflection and then osascript,
 * while Linux pipes PNG bytes into wl-copy or xclip. isPng, readFileHeader and encodePng are
 * shared helpers that decide whether bytes must be re-encoded as PNG.
 */
package net.selvotro.feather.modules.screenshot;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import net.selvotro.feather.LoggerFactory2;
import net.selvotro.feather.Platform2;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class ImageClipboard {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ImageClipboard");

    /**
     * Signature every PNG file starts with; isPng compares against it, and readFileHeader sizes
     * its read from its length.
     */
    private static final byte[] PNG_SIGNATURE = new byte[]{
            (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
    };

    /**
     * Byte size of the BITMAPINFOHEADER written by encodeDib; it is both the header's first field
     * and the offset where the pixel data starts.
     */
    private static final int DIB_HEADER_SIZE = 40;

    /**
     * Windows clipboard format number for a device-independent bitmap, passed to SetClipboardData.
     */
    private static final int CF_DIB_FORMAT = 8;
    /**
     * GlobalAlloc flag for movable memory, the kind of block SetClipboardData takes over.
     */
    private static final int GMEM_MOVEABLE = 0x0002;
    /**
     * Together with the 20 ms sleep after each failed attempt, openClipboardWithRetry gives up
     * after about 100 ms of waiting.
     */
    private static final int MAX_OPEN_ATTEMPTS = 5;

    /**
     * Upper bound on how long runClipboardCommand waits for wl-copy, xclip or osascript before
     * killing the process.
     */
    private static final long PROCESS_TIMEOUT_SECONDS = 5;
    /**
     * Discard target for child process output; it also serves as stdin for osascript, which reads
     * the file itself through its argument.
     */
    private static final File NULL_DEVICE = new File(Platform2.isWindows() ? "NUL" : "/dev/null");

    /**
     * Copies the image file to the system clipboard as image content.
     * <p>
     * If that fails, the file's absolute path is handed to the text clipboard
     * fallback on the client thread instead.
     * </p>
     */
    public static boolean copyImage(File file) {
        boolean copied;

        try {
            // Any exception or error, including a native library that fails to load on first JNA
            // use, becomes false instead of propagating.
            copied = copyImageForPlatform(file);
        } catch (Throwable t) {
            LOGGER.error("Failed to copy image to clipboard: " + file.getAbsolutePath(), t);
            copied = false;
        }

        if (!copied) {
            final String path = file.getAbsolutePath();

            // The text fallback is handed to the client's execute rather than called directly; the
            // method still returns false, so callers know only the path was copied.
            class_310.method_1551().execute(() -> Platform2.setClipboardText(path));
        }

        return copied;
    }

    private static boolean copyImageForPlatform(File file) throws Exception {
        // Only Windows and macOS are checked by name; every other OS takes the wl-copy or xclip
        // route.
        if (Platform2.isWindows()) {
            return copyImageWindows(file);
        }

        if (Platform2.isMacOS()) {
            return copyImageMacOs(file);
        }

        return copyImageLinux(file);
    }

    /**
     * Places the image on the Windows clipboard twice: as CF_DIB and in the
     * registered "PNG" clipboard format.
     */
    private static boolean copyImageWindows(File file) throws IOException {
        // The file is read once into memory, so the same bytes can be decoded and, if they are
        // already PNG, reused unchanged.
        byte[] fileBytes = Files.readAllBytes(file.toPath());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(fileBytes));

        // ImageIO.read returns null when no installed reader recognises the format; nothing is put
        // on the clipboard then.
        if (image == null) {
            LOGGER.error("Could not read image from file: " + file.getAbsolutePath());
            return false;
        }

        // Both encodings are prepared before the clipboard is opened, so it is held only for the
        // empty and set calls.
        byte[] png = isPng(fileBytes) ? fileBytes : encodePng(image);
        byte[] dib = encodeDib(image);

        if (!openClipboardWithRetry()) {
            LOGGER.error("Clipboard is held by another application");
            return false;
        }

        try {
            // Clearing first means the DIB and PNG set below replace everything previously on the
            // clipboard; if clearing fails, nothing is written.
            if (!User32Clipboard.INSTANCE.EmptyClipboard()) {
                return false;
            }

            boolean dibSet = setClipboardBytes(CF_DIB_FORMAT, dib);
            // RegisterClipboardFormat returns 0 on failure, which setClipboardBytes treats as a
            // refusal.
            boolean pngSet = setClipboardBytes(
                    User32Clipboard.INSTANCE.RegisterClipboardFormat("PNG"),
                    png
            );

            // One stored format is enough: a failed DIB with a stored PNG still returns true.
            return dibSet || pngSet;
        } finally {
            // Closing in finally releases the clipboard even when EmptyClipboard fails or a set
            // throws.
            User32Clipboard.INSTANCE.CloseClipboard();
        }
    }

    /**
     * Retries OpenClipboard a few times in case another application holds the
     * clipboard.
     */
    private static boolean openClipboardWithRetry() {
        for (int attempt = 0; attempt < MAX_OPEN_ATTEMPTS; attempt++) {
            // A null owner ties the open clipboard to the current task rather than to a window.
            if (User32Clipboard.INSTANCE.OpenClipboard(null)) {
                return true;
            }

            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops retrying, so an interrupted caller gets
                // false at once.
                Thread.currentThread().interrupt();
                return false;
            }
        }

        return false;
    }

    private static boolean setClipboardBytes(int format, byte[] data) {
        // Format 0 is what RegisterClipboardFormat returns on failure, so no memory is allocated
        // for it.
        if (format == 0) {
            return false;
        }

        // Allocates exactly data.length bytes; for a 100x50 image the DIB block is 40 + 100*50*4 =
        // 20040 bytes.
        Pointer memory = Kernel32Memory.INSTANCE.GlobalAlloc(
                GMEM_MOVEABLE,
                new BaseTSD.SIZE_T(data.length)
        );

        if (memory == null) {
            return false;
        }

        // A movable block must be locked to get a writable address; if locking fails, the block is
        // freed here, since the clipboard never received it.
        Pointer locked = Kernel32Memory.INSTANCE.GlobalLock(memory);

        if (locked == null) {
            Kernel32Memory.INSTANCE.GlobalFree(memory);
            return false;
        }

        locked.write(0, data, 0, data.length);
        // The block is unlocked before SetClipboardData, so it is handed over unlocked.
        Kernel32Memory.INSTANCE.GlobalUnlock(memory);

        if (User32Clipboard.INSTANCE.SetClipboardData(format, memory) == null) {
            // Ownership only transfers to the system on success.
            Kernel32Memory.INSTANCE.GlobalFree(memory);
            return false;
        }

        return true;
    }

    /**
     * Encodes the image as a 32-bit bottom-up DIB with a BITMAPINFOHEADER.
     * Alpha is forced opaque.
     */
    static byte[] encodeDib(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();

        // Little-endian order matches the BITMAPINFOHEADER layout and makes each 0xAARRGGBB int
        // land in memory as blue, green, red, alpha bytes, the layout a 32-bit DIB uses.
        ByteBuffer buffer = ByteBuffer
                .allocate(DIB_HEADER_SIZE + width * height * 4)
                .order(ByteOrder.LITTLE_ENDIAN);

        buffer.putInt(DIB_HEADER_SIZE)
                .putInt(width)
                .putInt(height) // positive height = bottom-up
                .putShort((short) 1) // planes
                .putShort((short) 32) // bits per pixel
                .putInt(0) // BI_RGB = no compression
                .putInt(width * height * 4) // image size
                .putInt(0) // x pixels per meter
                .putInt(0) // y pixels per meter
                .putInt(0) // colors used
                .putInt(0); // colors important

        int[] row = new int[width];

        // Rows are written from the last image row upward, because the positive height in the
        // header declares a bottom-up bitmap whose first stored row is the bottom one.
        for (int y = height - 1; y >= 0; y--) {
            image.getRGB(0, y, width, 1, row, 0, width);
            for (int argb : row) {
                // OR-ing in 0xFF000000 sets the top byte to full alpha; a transparent 0x00336699
                // is stored as 0xFF336699.
                buffer.putInt(argb | 0xFF000000);
            }
        }

        // The header fields add up to 40 bytes and every pixel is written, so the backing array is
        // exactly filled and array() returns the complete DIB.
        return buffer.array();
    }

    /**
     * JNA binding to the user32 clipboard functions; W32APIOptions.DEFAULT_OPTIONS selects the
     * function variant and string mapping used for RegisterClipboardFormat.
     */
    interface User32Clipboard extends StdCallLibrary {

        /**
         * Loaded when the interface is first used, and only the Windows path uses it, so other
         * platforms never load user32.
         */
        User32Clipboard INSTANCE = Native.load(
                "user32",
                User32Clipboard.class,
                W32APIOptions.DEFAULT_OPTIONS
        );

        boolean OpenClipboard(@Nullable WinDef.HWND owner);

        boolean EmptyClipboard();

        @Nullable
        Pointer SetClipboardData(int format, Pointer memory);

        boolean CloseClipboard();

        int RegisterClipboardFormat(String name);

    }

    /**
     * JNA binding to the kernel32 global memory functions that setClipboardBytes uses to build
     * blocks the clipboard can take over.
     */
    interface Kernel32Memory extends StdCallLibrary {

        Kernel32Memory INSTANCE = Native.load(
                "kernel32",
                Kernel32Memory.class,
                W32APIOptions.DEFAULT_OPTIONS
        );

        @Nullable
        Pointer GlobalAlloc(int flags, BaseTSD.SIZE_T bytes);

        @Nullable
        Pointer GlobalLock(Pointer handle);

        boolean GlobalUnlock(Pointer handle);

        @Nullable
        Pointer GlobalFree(Pointer handle);

    }

    private static boolean copyImageMacOs(File file) throws Exception {
        // A missing bridge class or a failed message send throws and is caught below; a false
        // result from the bridge also falls through to osascript.
        try {
            // NSPasteboard first, osascript as the fallback.
            if (copyImageViaNsPasteboard(file.getAbsolutePath())) {
                return true;
            }
        } catch (Throwable t) {
            LOGGER.warn("NSPasteboard image copy failed, trying osascript: {}", t.toString());
        }

        // The AppleScript class is chosen by whether the file is a PNG.
        boolean png = isPng(readFileHeader(file));
        // osascript reads the file by path itself, so its stdin is only the null device.
        return runClipboardCommand(
                buildOsascriptCommand(file.getAbsolutePath(), png),
                NULL_DEVICE
        );
    }

    /**
     * The path is passed as a script argument read through argv, not spliced into the script text,
     * so quotes or spaces in it need no escaping; non-PNG files are read as JPEG data.
     */
    static List<String> buildOsascriptCommand(String path, boolean png) {
        String type = png ? "«class PNGf»" : "«class JPEG»";
        return Arrays.asList(
                "osascript",
                "-e", "on run argv",
                "-e", "set the clipboard to (read (POSIX file (item 1 of argv)) as " + type + ")",
                "-e", "end run",
                path
        );
    }

    /**
     * Uses the ca.weblite.objc bridge through reflection: loads the image into an
     * NSImage and writes it to the general NSPasteboard with writeObjects:.
     */
    private static boolean copyImageViaNsPasteboard(String path) throws Exception {
        // Class.forName throws ClassNotFoundException when the bridge is absent, and
        // copyImageMacOs catches it.
        Class<?> clientClass = Class.forName("ca.weblite.objc.Client");
        Method getInstance = clientClass.getMethod("getInstance");
        Object client = getInstance.invoke(null);

        Method sendProxy = clientClass.getMethod("sendProxy", String.class, String.class, Object[].class);
        Object url = sendProxy.invoke(client, "NSURL", "fileURLWithPath:", new Object[]{path});
        // alloc returns an uninitialised NSImage that the initWithContentsOfURL: send below
        // initialises; that send's return value is not used.
        Object image = sendProxy.invoke(client, "NSImage", "alloc", new Object[0]);

        Class<?> proxyClass = Class.forName("ca.weblite.objc.Proxy");
        Method send = proxyClass.getMethod("send", String.class, Object[].class);
        Method sendProxy2 = proxyClass.getMethod("sendProxy", String.class, Object[].class);
        Method sendBoolean = proxyClass.getMethod("sendBoolean", String.class, Object[].class);

        send.invoke(image, "initWithContentsOfURL:", new Object[]{url});

        // writeObjects: takes an array, so an empty NSArray is extended with the single image.
        Object array = sendProxy.invoke(client, "NSArray", "array", new Object[0]);
        array = sendProxy2.invoke(array, "arrayByAddingObject:", new Object[]{image});

        Object pasteboard = sendProxy.invoke(client, "NSPasteboard", "generalPasteboard", new Object[0]);
        // The pasteboard is cleared before writeObjects:, as AppKit requires before new content is
        // written.
        send.invoke(pasteboard, "clearContents", new Object[0]);

        // Boolean.TRUE.equals turns a null or non-Boolean result into false.
        return Boolean.TRUE.equals(sendBoolean.invoke(pasteboard, "writeObjects:", new Object[]{array}));
    }

    private static boolean copyImageLinux(File file) throws IOException {
        // findClipboardCommand receives the live environment and the PATH check as arguments and
        // decides from those two inputs alone.
        List<String> command = findClipboardCommand(System.getenv(), ImageClipboard::isExecutableOnPath);

        if (command == null) {
            // Returning false makes copyImage fall back to the screenshot path.
            LOGGER.warn("No wl-copy or xclip found, copying the screenshot path instead");
            return false;
        }

        // PNG files are piped as they are; anything else is re-encoded as PNG first.
        if (isPng(readFileHeader(file))) {
            return runClipboardCommand(command, file);
        }

        // Non-PNG input is decoded with ImageIO; null means no reader understood it.
        BufferedImage image = ImageIO.read(file);

        if (image == null) {
            LOGGER.error("Could not read image from file: " + file.getAbsolutePath());
            return false;
        }

        // The re-encoded PNG goes to a temp file because runClipboardCommand feeds stdin from a
        // File, not from bytes.
        File png = File.createTempFile("dawn-clipboard", ".png");

        try {
            Files.write(png.toPath(), encodePng(image));
            return runClipboardCommand(command, png);
        } finally {
            // The temp file is deleted once runClipboardCommand returns, whether or not the copy
            // succeeded.
            Files.deleteIfExists(png.toPath());
        }
    }

    /**
     * Prefers wl-copy on a Wayland session, then xclip on X11; null if neither
     * is available.
     */
    @Nullable
    static List<String> findClipboardCommand(Map<String, String> env, Predicate<String> onPath) {
        // Wayland is checked first: when WAYLAND_DISPLAY and DISPLAY are both set, wl-copy is
        // chosen if it is on PATH.
        if (hasValue(env.get("WAYLAND_DISPLAY")) && onPath.test("wl-copy")) {
            return Arrays.asList("wl-copy", "--type", "image/png");
        }

        if (hasValue(env.get("DISPLAY")) && onPath.test("xclip")) {
            // -i makes xclip read the image from stdin, which runClipboardCommand connects to the
            // file.
            return Arrays.asList("xclip", "-selection", "clipboard", "-t", "image/png", "-i");
        }

        return null;
    }

    private static boolean hasValue(@Nullable String value) {
        return value != null && !value.isEmpty();
    }

    private static boolean isExecutableOnPath(String executable) {
        String path = System.getenv("PATH");

        if (path == null) {
            return false;
        }

        // Empty PATH entries are skipped rather than treated as the current directory; the first
        // directory holding an executable file with that name gives true.
        for (String dir : path.split(File.pathSeparator)) {
            if (!dir.isEmpty() && new File(dir, executable).canExecute()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether the bytes start with the PNG file signature.
     */
    static boolean isPng(byte[] bytes) {
        // Shorter input, such as the empty array readFileHeader returns for tiny files, is never a
        // PNG.
        if (bytes.length < PNG_SIGNATURE.length) {
            return false;
        }

        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (bytes[i] != PNG_SIGNATURE[i]) {
                return false;
            }
        }

        return true;
    }

    private static byte[] encodePng(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // ImageIO.write returns false when no writer handles the format; that becomes an
        // IOException, so callers see a failure instead of empty bytes.
        if (!ImageIO.write(image, "png", out)) {
            throw new IOException("No PNG writer");
        }

        return out.toByteArray();
    }

    /**
     * Reads as many bytes as the PNG signature has; an empty array when the file
     * is shorter than that.
     */
    private static byte[] readFileHeader(File file) throws IOException {
        byte[] header = new byte[PNG_SIGNATURE.length];
        int read = 0;

        try (InputStream in = Files.newInputStream(file.toPath())) {
            int n;

            // read may return fewer bytes than asked, so the loop runs until the header is full or
            // end of stream returns -1.
            while (read < header.length && (n = in.read(header, read, header.length - read)) >= 0) {
                read += n;
            }
        }

        return read == header.length ? header : new byte[0];
    }

    /**
     * Runs the command with the file as stdin; stdout and stderr go to the null
     * device.
     */
    private static boolean runClipboardCommand(List<String> command, File stdin) {
        try {
            Process process = new ProcessBuilder(new ArrayList<>(command))
                    .redirectInput(stdin)
                    .redirectOutput(NULL_DEVICE)
                    .redirectError(NULL_DEVICE)
                    .start();

            // waitFor returns false if the process is still running after 5 seconds; it is then
            // killed and the copy counts as failed.
            if (!process.waitFor(PROCESS_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                LOGGER.error("{} timed out", command.get(0));
                return false;
            }

            // Only exit code 0 counts as success; any other code is logged.
            if (process.exitValue() == 0) {
                return true;
            }

            LOGGER.error("{} exited with {}", command.get(0), process.exitValue());
            return false;
        } catch (IOException e) {
            // IOException covers start failing, for example a missing executable or an unreadable
            // stdin file.
            LOGGER.error("Could not run " + command.get(0), e);
            return false;
        } catch (InterruptedException e) {
            // An interrupt while waiting restores the interrupt flag and reports failure; the
            // process is left as it is.
            Thread.currentThread().interrupt();
            return false;
        }
    }

}
