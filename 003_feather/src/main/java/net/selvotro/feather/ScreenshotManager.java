/*
 * Manages the game's screenshots folder for a local HTTP API and for menu actions. The constructor
 * loads the favourites set from JSON and hooks screenshot events to open the mod menu. It also
 * registers three routes: one saves an edited PNG under a new name that never replaces an existing
 * file, one streams a screenshot, and one serves a cached, downscaled thumbnail. External file
 * names become paths through resolveFile or resolveThumbnail, which return null when
 * PathUtils.resolveInside rejects the name. The public methods list, favourite, delete, copy and
 * share screenshots by file name, and setFavorite saves the whole set after each change.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

@Singleton
public class ScreenshotManager {

    /**
     * Fixed when the class loads; every screenshot name handled here is resolved under this
     * directory.
     */
    public static final Path SCREENSHOTS_DIR = class_310.method_1551().field_1697.toPath().resolve("screenshots");

    private static final Path THUMBNAIL_DIR = class_310.method_1551()
            .field_1697
            .toPath()
            .resolve("feather/cache/screenshots/thumbnail/");
    /**
     * Thumbnails must fit a 960x540 box (48x20 by 27x20), which is 16:9.
     */
    private static final int THUMBNAIL_WIDTH = 48 * 20;
    private static final int THUMBNAIL_HEIGHT = 27 * 20;

    private final File favoritesFile;
    /**
     * File names marked as favourites; listScreenshots reads the set, and setFavorite changes it
     * and writes it back to favoritesFile in full.
     */
    private final Set<String> favorites = new HashSet<>();
    private final Gson gson;
    private final MenuDispatcher httpServer;

    @Inject
    ScreenshotManager(
            @GsonQualifier Gson gson,
            @MiscDirQualifier Path path,
            MenuDispatcher httpServer
    ) {
        this.gson = gson;
        this.httpServer = httpServer;
        // Every screenshot event opens the mod menu through the injected dispatcher.
        ScreenshotEvents.simpleListeners.register(this.httpServer::openModMenu);
        this.favoritesFile = path.resolve("favorite_screenshots.json").toFile();
        // A missing or unreadable file leaves the set empty; read errors are swallowed so
        // construction still completes.
        if (this.favoritesFile.exists()) {
            try {
                this.favorites.addAll(
                        ResourceLoader.fromFile(this.favoritesFile)
                                .readJson(new TypeToken<Set<String>>() {}.getType())
                );
            } catch (Exception ignore) {
                // Ignore
            }
        }

        Router.getRouter()
                .route(HttpMethod.POST, "/screenshot/edit", (request, response) -> {
                    // Only a body sent with the PNG content type is accepted; any other type is
                    // rejected with its MIME type in the message.
                    if (request.getContentType() != ContentType.IMAGE_PNG) {
                        response.sendError("Image payload should be a png, provided " + request.getContentType()
                                .getMimeType());
                        return;
                    }

                    ByteBuffer buf = request.getBody();
                    if (buf == null) {
                        response.sendError("No body provided");
                        return;
                    }

                    String fileName = request.getParam("filename");
                    if (fileName.indexOf(".png") == -1) {
                        response.sendError("File name should end with .png");
                        return;
                    }
                    // Works out the base name and starting counter: "shot.png" gives base "shot"
                    // and counter 0, while "shot-edited3.png" gives base "shot" and counter 3.
                    // Editing an edit therefore continues the same series instead of stacking
                    // "-edited" suffixes.
                    String baseName;
                    String editedFileName;
                    int dupeCount = 0;
                    int editedLocation = fileName.lastIndexOf("-edited");
                    if (editedLocation != -1) {
                        baseName = fileName.substring(0, editedLocation);
                        int dotLocation = fileName.indexOf(".png");

                        String indexStr = fileName.substring(editedLocation + "-edited".length(), dotLocation);

                        // An empty suffix, as in "shot-edited.png", or a non-numeric one leaves
                        // the counter at 0.
                        if (!indexStr.isEmpty()) {
                            try {
                                dupeCount = Integer.parseInt(indexStr);
                            } catch (NumberFormatException e) {
                                // ignore
                            }
                        }
                    } else {
                        // Remove extension
                        baseName = fileName.substring(0, fileName.indexOf(".png"));
                    }

                    // Tries names until a free one is found. Counter 0 adds no number, so base
                    // "shot" gives shot-edited.png, shot-edited1.png, shot-edited2.png and so on.
                    // The loop also stops as soon as resolveFile rejects a name.
                    Path filePath;
                    do {
                        editedFileName = baseName + "-edited" + (dupeCount == 0 ? "" : dupeCount) + ".png";
                        filePath = resolveFile(editedFileName);
                        dupeCount++;
                    } while (filePath != null && Files.exists(filePath));

                    if (filePath == null) {
                        response.sendError("Invalid file path");
                        return;
                    }

                    StreamSource resp = new StreamHolder();
                    // With CREATE_NEW the open fails with an IOException if the file exists by
                    // now, so nothing is ever overwritten; the exception message is sent back as
                    // the error.
                    try (FileChannel fileChannel = FileChannel.open(
                            filePath,
                            StandardOpenOption.CREATE_NEW,
                            StandardOpenOption.WRITE
                    )) {
                        // One write may store only part of the buffer, so it loops until the
                        // buffer is drained, yielding the thread when a write stores nothing.
                        while (buf.hasRemaining()) {
                            int n = fileChannel.write(buf);
                            if (n == -1) {
                                response.sendError("An error occurred when writing to the channel");
                                return;
                            }
                            if (n == 0) {
                                Thread.yield();
                            }
                        }
                    } catch (IOException e) {
                        response.sendError(e.getMessage());
                        return;
                    }

                    // Replies with a JSON record for the new file with favorite false; its time is
                    // the current time, not the file's creation time.
                    Screenshot screenshot = new Screenshot(editedFileName, LocalDateTime.now(), false);
                    resp.setBufferSize(200);
                    resp.setSource(ContentType.APPLICATION_JSON);
                    resp.setData(this.gson.toJson(screenshot).getBytes(StandardCharsets.UTF_8));
                    response.send(resp);
                });

        Router.getRouter()
                .route(HttpMethod.GET, "/screenshot/files/{screenshot}", (request, response) -> {
                    String fileName = request.getPathParam("screenshot");
                    Path filePath = resolveFile(fileName);
                    // NOFOLLOW_LINKS makes a symbolic link fail this check even when it points to
                    // a regular file.
                    if (filePath == null || !Files.isRegularFile(filePath, LinkOption.NOFOLLOW_LINKS)) {
                        response.sendError("Screenshot file name does not exist - " + filePath);
                        return;
                    }

                    StreamSource resp = new StreamHolder();
                    try {
                        // The file is handed over as an open stream rather than read into memory
                        // here.
                        resp.setStream(Files.newInputStream(filePath));
                    } catch (IOException e) {
                        response.sendError("Failed to read screenshot data");
                        return;
                    }
                    resp.setSource(ContentType.IMAGE_PNG);
                    resp.setBufferSize(200);
                    response.send(resp);
                });

        Router.getRouter()
                .route(HttpMethod.GET, "/screenshot/thumbnail/{screenshot}", (request, response) -> {
                    String fileName = request.getPathParam("screenshot");
                    Path filePath = resolveFile(fileName);
                    if (filePath == null || !Files.isRegularFile(filePath, LinkOption.NOFOLLOW_LINKS)) {
                        response.sendError("Screenshot file name does not exist - " + filePath);
                        return;
                    }

                    // Thumbnails are keyed by the screenshot name with its last extension swapped
                    // for .png, e.g. "shot.jpg" maps to "shot.png" under THUMBNAIL_DIR.
                    Path thumbnailPath = resolveThumbnail(
                            stripExtension(fileName) + ".png"
                    );
                    // A thumbnail is made on the first request and reused after that; nothing here
                    // rebuilds it when the source file changes.
                    if (thumbnailPath == null
                            || !Files.isRegularFile(thumbnailPath, LinkOption.NOFOLLOW_LINKS)) {
                        try {
                            generateThumbnail(filePath.toFile(), thumbnailPath.toFile());
                        } catch (IOException e) {
                            e.printStackTrace();
                            response.sendError("Failed to generate thumbnail data");
                            return;
                        }
                    }

                    StreamSource resp = new StreamHolder();
                    try {
                        // The whole thumbnail is read into memory; its size is bounded by the
                        // 960x540 box.
                        resp.setData(Files.readAllBytes(thumbnailPath));
                        resp.setSource(ContentType.IMAGE_PNG);
                        resp.setBufferSize(200);
                        response.send(resp);
                    } catch (IOException e) {
                        response.sendError("Failed to read thumbnail data");
                    }
                });
    }

    /**
     * Returns one Screenshot record for each regular file directly inside SCREENSHOTS_DIR, leaving
     * out symbolic links and subfolders. A missing or unreadable directory gives an empty set. The
     * result is a Set with no defined order.
     */
    public Set<Screenshot> listScreenshots() {
        try (Stream<Path> files = Files.list(SCREENSHOTS_DIR)) {
            return files.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS))
                    .map(path -> {
                        String fileName = path.getFileName().toString();
                        LocalDateTime time;
                        try {
                            // Uses the file's creation time in the system time zone; if the
                            // attributes can't be read, the current time is used instead.
                            time = Files.readAttributes(path, BasicFileAttributes.class)
                                    .creationTime()
                                    .toInstant()
                                    .atZone(ZoneId.systemDefault())
                                    .toLocalDateTime();
                        } catch (Exception e) {
                            time = LocalDateTime.now();
                        }
                        return new Screenshot(fileName, time, this.favorites.contains(fileName));
                    })
                    .collect(Collectors.toSet());
        } catch (IOException e) {
            return Collections.emptySet();
        }
    }

    /**
     * Returns early when the state would not change, so the JSON file is rewritten only on a real
     * add or remove.
     */
    public void setFavorite(String screenshot, boolean favorite) {
        if (this.favorites.contains(screenshot) && favorite) {
            return;
        } else if (!this.favorites.contains(screenshot) && !favorite) {
            return;
        }
        if (favorite) {
            this.favorites.add(screenshot);
        } else {
            this.favorites.remove(screenshot);
        }
        ResourceLoader.fromFile(this.favoritesFile).writer().writeJson(this.favorites);
    }

    /**
     * Cuts at the last '.' (char code 46): "a.b.png" gives "a.b", and a name with no dot comes
     * back unchanged.
     */
    public static String stripExtension(String str) {
        int pos = str.lastIndexOf(46);
        if (pos > -1) {
            return str.substring(0, pos);
        }

        // Return the string as is
        return str;
    }

    /**
     * True only if the name resolves inside the folder and a file was actually removed; rejected
     * names, missing files and I/O errors all give false.
     */
    public boolean deleteScreenshot(String screenshot) {
        Path filePath = resolveFile(screenshot);
        try {
            return filePath != null && Files.deleteIfExists(filePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Resolves the name and passes the file to ImageClipboard.copyImageToClipboard; a rejected
     * name does nothing.
     */
    public void openInFolder(String screenshot) {
        Path filePath = resolveFile(screenshot);
        if (filePath == null) {
            return;
        }
        ImageClipboard.copyImageToClipboard(filePath.toFile());
    }

    /**
     * Uploads through ScreenshotUploader and returns its result; a rejected name or one that isn't
     * a regular file gets the fixed fallback address instead.
     */
    public String getShareUrl(String screenshot) {
        String fallback = "https://client.example/404";
        Path path = resolveFile(screenshot);
        if (path == null || !Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
            return fallback;
        }

        String url = ScreenshotUploader.upload(path.toFile());
        return url;
    }

    /**
     * Returns null when PathUtils.resolveInside rejects the name; it is public and static so other
     * code resolves names the same way.
     */
    public static Path resolveFile(String screenshot) {
        return PathUtils.resolveInside(SCREENSHOTS_DIR, screenshot);
    }

    private static Path resolveThumbnail(String screenshot) {
        return PathUtils.resolveInside(THUMBNAIL_DIR, screenshot);
    }

    /**
     * Images larger than the 960x540 box are scaled down to fit while keeping their aspect ratio;
     * smaller ones are copied byte for byte.
     */
    private static void generateThumbnail(File source, File output) throws IOException {
        // Creates the thumbnail folder on first use.
        output.getParentFile().mkdirs();
        BufferedImage image = ImageIO.read(source);
        if (image == null) {
            throw new IOException("Unsupported image format");
        }
        int originalWidth = image.getWidth();
        int originalHeight = image.getHeight();

        if (originalHeight > THUMBNAIL_HEIGHT || originalWidth > THUMBNAIL_WIDTH) {
            float widthRatio = originalWidth / (float) THUMBNAIL_WIDTH;
            float heightRatio = originalHeight / (float) THUMBNAIL_HEIGHT;

            // The larger ratio decides which side is fixed. 1920x1080 gives equal ratios of 2.0,
            // so the else branch yields 960x540. 2560x1080 has a width ratio of 2.667, which beats
            // 2.0, giving 960 wide and (int)(960/2560*1080) = 405 high.
            boolean bestFitByWidth = widthRatio > heightRatio;
            int w = bestFitByWidth ? THUMBNAIL_WIDTH : (int) (THUMBNAIL_HEIGHT / (float) originalHeight * originalWidth);
            int h = bestFitByWidth ? (int) (THUMBNAIL_WIDTH / (float) originalWidth * originalHeight) : THUMBNAIL_HEIGHT;

            BufferedImage resizedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = resizedImage.createGraphics();
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
            ImageIO.write(resizedImage, "png", output);
        } else {
            // Files.copy fails if the output already exists; the thumbnail route only calls this
            // when no thumbnail file is found.
            Files.copy(source.toPath(), output.toPath());
        }
    }

    /**
     * Value record for one screenshot; the SerializedName values set the JSON keys when Gson
     * serialises it, as in the edit route's reply.
     */
    public static class Screenshot {

        @SerializedName(value = "filename")
        public final String fileName;

        @SerializedName(value = "time")
        public final LocalDateTime time;

        @SerializedName(value = "favorite")
        public final boolean favorite;

        public Screenshot(String fileName, LocalDateTime time, boolean favorite) {
            this.fileName = fileName;
            this.time = time;
            this.favorite = favorite;
        }
    }
}
