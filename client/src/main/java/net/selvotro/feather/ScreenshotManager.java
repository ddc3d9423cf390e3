/*
 * Manages the screenshots folder: it lists files with their creation times and favourite flags,
 * deletes and copies them, builds two sizes of cached thumbnails and writes edited copies under
 * fresh names. The constructor forwards screenshot events to the injected sender, loads the
 * favourites set from a JSON file, and registers three HTTP endpoints that upload an edited PNG,
 * stream a screenshot and serve a thumbnail. Every caller-supplied name that becomes a path goes
 * through resolveScreenshotPath or PathUtils.resolveInside, and a null result is treated as an
 * invalid name. The favourites set is the shared in-memory state, and setFavorite writes it back
 * to the file after each change.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.selvotro.feather.modules.screenshot.ImageClipboard;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

@Singleton
public class ScreenshotManager {

    /**
     * All directory paths are computed once at class initialization from the same base directory,
     * so that base must be available when this class first loads.
     */
    public static final Path SCREENSHOTS_DIRECTORY = class_310.method_1551().field_1697.toPath().resolve("screenshots");

    /**
     * Large thumbnails, up to 960x540, are cached here for the thumbnail endpoint; the small cache
     * below, up to 480x270, serves getThumbnail.
     */
    private static final Path THUMBNAIL_DIRECTORY = class_310.method_1551().field_1697.toPath().resolve("feather/cache/screenshots/thumbnail/");
    private static final int THUMBNAIL_MAX_WIDTH = 960;
    private static final int THUMBNAIL_MAX_HEIGHT = 540;

    private static final Path SMALL_THUMBNAIL_DIRECTORY = class_310.method_1551().field_1697.toPath().resolve("feather/cache/screenshots/thumbnail-small/");
    private static final int SMALL_THUMBNAIL_MAX_WIDTH = 480;
    private static final int SMALL_THUMBNAIL_MAX_HEIGHT = 270;

    private final File favoritesFile;
    /**
     * Holds the file names marked as favourite; it starts with whatever the JSON file held, and
     * setFavorite keeps the file in step with it.
     */
    private final Set<String> favorites = new HashSet<>();
    private final Gson gson;
    private final MessageSender5 screenshotDispatcher;

    @Inject
    ScreenshotManager(@FeatherModule.GsonQualifier Gson gson, @FeatherPathModule.MiscDir Path miscPath, MessageSender5 screenshotDispatcher) {
        this.gson = gson;
        this.screenshotDispatcher = screenshotDispatcher;
        ScreenshotEvents.screenshotEvent.subscribe(screenshotDispatcher::sendRefreshScreenshots);
        this.favoritesFile = miscPath.resolve("favorite_screenshots.json").toFile();

        // A missing, unreadable or malformed favourites file is swallowed, which leaves the set
        // empty rather than failing construction.
        if (favoritesFile.exists()) {
            try {
                this.favorites.addAll(((Set<String>) Sources.fromFile(favoritesFile).read(new TypeToken<Set<String>>() {
                }.getType())));
            } catch (Exception ignored) {}
        }

        // Stores an uploaded PNG as a new edited copy and replies with its entry as JSON; the name
        // comes from the filename alias, and getEditedPath picks the next free -edited name.
        EndpointRegistry2.getInstance().register(HttpMethod2.POST, "/screenshot/edit", ((context, callback) -> {
            if (context.layout() != ContentType.IMAGE_PNG) { // Enforce the image to be a png
                callback.onFailure("Image payload should be a png, provided " + context.layout().getMimeType());
                return;
            }

            ByteBuffer body = context.getBuffer();
            if(body == null) {
                callback.onFailure("No body provided");
                return;
            }

            String fileName = context.resolveAlias("filename");
            Path screenshotPath = getEditedPath(fileName);
            String destFileName = screenshotPath == null ? null : screenshotPath.getFileName().toString();
            if (screenshotPath == null) {
                callback.onFailure("Invalid file path");
                return;
            }

            Resource response = new ResponseBuffer();
            // CREATE_NEW makes the open fail if the chosen name was taken after getEditedPath
            // checked it, so an existing file is not overwritten; that failure is reported through
            // the IOException branch.
            try (FileChannel channel = FileChannel.open(screenshotPath, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)) {
                // A single write may store only part of the buffer, so the loop repeats until
                // nothing remains; a zero-byte write yields the thread before retrying.
                while (body.hasRemaining()) {
                    int written = channel.write(body);
                    if (written == -1) {
                        callback.onFailure("An error occurred when writing to the channel");
                        return;
                    }
                    if (written == 0) {
                        Thread.yield();
                    }
                }
            } catch (IOException ioe) {
                callback.onFailure(ioe.getMessage());
                return;
            }

            ScreenshotEntry meta = new ScreenshotEntry(destFileName, LocalDateTime.now(), false);
            response.setStatusCode(200);
            response.loadFrom(ContentType.APPLICATION_JSON);
            response.loadBytes(gson.toJson(meta).getBytes(StandardCharsets.UTF_8));
            callback.onResult(response);
        }));

        EndpointRegistry2.getInstance().register(HttpMethod2.GET, "/screenshot/files/{screenshot}", ((context, callback) -> {
            String fileName = context.lookup("screenshot");
            Path screenshotPath = resolveScreenshotPath(fileName);
            // NOFOLLOW_LINKS means a symbolic link is rejected here even if it points at a regular
            // file.
            if (screenshotPath == null || !Files.isRegularFile(screenshotPath, LinkOption.NOFOLLOW_LINKS)) {
                callback.onFailure("Screenshot file name does not exist - " + screenshotPath);
                return;
            }

            Resource response = new ResponseBuffer();
            try {
                response.loadStream(Files.newInputStream(screenshotPath));
            } catch (IOException exception) {
                callback.onFailure("Failed to read screenshot data");
                return;
            }
            response.loadFrom(ContentType.IMAGE_PNG);
            response.setStatusCode(200);
            callback.onResult(response);
        }));


        EndpointRegistry2.getInstance().register(HttpMethod2.GET, "/screenshot/thumbnail/{screenshot}", ((context, callback) -> {
            String fileName = context.lookup("screenshot");
            Path screenshotPath = resolveScreenshotPath(fileName);
            if (screenshotPath == null || !Files.isRegularFile(screenshotPath, LinkOption.NOFOLLOW_LINKS)) {
                callback.onFailure("Screenshot file name does not exist - " + screenshotPath);
                return;
            }

            // The cached thumbnail is always a PNG named after the screenshot without its
            // extension, so shot.jpg becomes shot.png.
            String thumbnailFileName = stripExtension(fileName) + ".png";
            Path thumbnailPath = resolveThumbnailPath(thumbnailFileName);
            if (thumbnailPath == null) {
                callback.onFailure("Invalid thumbnail path");
                return;
            }
            // A thumbnail is generated only when no cache file exists; an existing one is served
            // without comparing modification times.
            if (!Files.isRegularFile(thumbnailPath, LinkOption.NOFOLLOW_LINKS)) {
                try {
                    generateThumbnail(screenshotPath.toFile(), thumbnailPath.toFile());
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure("Failed to generate thumbnail data");
                    return;
                }
            }

            Resource response = new ResponseBuffer();
            try {
                byte[] data = Files.readAllBytes(thumbnailPath);
                response.loadBytes(data);
                response.loadFrom(ContentType.IMAGE_PNG);
                response.setStatusCode(200);
                callback.onResult(response);
            } catch (IOException exception) {
                callback.onFailure("Failed to read thumbnail data");
            }
        }));
    }


    /**
     * Returns one entry per regular file directly inside the screenshots folder, in no particular
     * order because results go into a Set; a listing failure, such as a missing folder, gives an
     * empty set.
     */
    public Set<ScreenshotEntry> listScreenshots() {
        try (Stream<Path> paths = Files.list(SCREENSHOTS_DIRECTORY)) {
            return paths
                    .filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS))
                    .map(path -> {
                        String filename = path.getFileName().toString();

                        LocalDateTime time;
                        try {
                            BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
                            FileTime creationTime = attributes.creationTime();
                            Instant instant = creationTime.toInstant();
                            time = instant.atZone(ZoneId.systemDefault()).toLocalDateTime();
                        } catch (Exception ignored) {
                            time = LocalDateTime.now();
                        }

                        return new ScreenshotEntry(filename, time, favorites.contains(filename));
                    })
                    .collect(Collectors.toSet());
        } catch (IOException ignored) {
            return Collections.emptySet();
        }
    }


    /**
     * The two early returns skip rewriting the file when the requested state already holds, e.g.
     * when an existing favourite is marked again.
     */
    public void setFavorite(String filename, boolean value) {
        if (favorites.contains(filename) && value) {
            return;
        }

        if (!favorites.contains(filename) && !value) {
            return;
        }

        if (value) {
            this.favorites.add(filename);
        } else {
            favorites.remove(filename);
        }

        Sources.fromFile(favoritesFile)
                .writer().writeJson(favorites);
    }

    /**
     * Cuts at the last dot: a.b.png gives a.b, a name with no dot comes back unchanged, and
     * .hidden gives an empty string.
     */
    public static String stripExtension(String filename) {
        int pos = filename.lastIndexOf('.');
        if (pos > -1) {
            return filename.substring(0, pos);
        } else {
            return filename;
        }
    }

    /**
     * Returns false for a rejected name, a missing file or an I/O error, and true only when a file
     * was actually removed.
     */
    public boolean deleteScreenshot(String filename) {
        Path filePath = resolveScreenshotPath(filename);
        try {
            return filePath != null && Files.deleteIfExists(filePath);
        } catch (IOException ignored) {
            return false;
        }
    }

    public void copyToClipboard(String filename) {
        Path filePath = resolveScreenshotPath(filename);
        if (filePath == null) {
            return;
        }
        ImageClipboard.copyImage(filePath.toFile());
    }


    /**
     * Starts from a fixed placeholder link and replaces it with the ImageHashCache result only
     * when the name resolves to an existing regular file.
     */
    public String getShareLink(String filename) {
        String link = "https://screenshots.example/404";
        Path filePath = resolveScreenshotPath(filename);
        if (filePath != null && Files.isRegularFile(filePath, LinkOption.NOFOLLOW_LINKS)) {
            link = ImageHashCache.getCachedHash(filePath.toFile());
        }

        return link;
    }

    @Nullable
    public Path getThumbnail(String fileName) throws IOException {
        Path screenshotPath = resolveScreenshotPath(fileName);
        if (screenshotPath != null && Files.isRegularFile(screenshotPath, LinkOption.NOFOLLOW_LINKS)) {
            Path thumbnailPath = PathUtils.resolveInside(SMALL_THUMBNAIL_DIRECTORY, stripExtension(fileName) + ".png");
            if (thumbnailPath == null) {
                return null;
            }
            // Reuses the cached small thumbnail when it is at least as new as the screenshot; a
            // screenshot modified later forces regeneration.
            if (Files.isRegularFile(thumbnailPath, LinkOption.NOFOLLOW_LINKS) && Files.getLastModifiedTime(thumbnailPath).compareTo(Files.getLastModifiedTime(screenshotPath)) >= 0) {
                return thumbnailPath;
            }

            BufferedImage original = ImageIO.read(screenshotPath.toFile());
            if (original == null) {
                throw new IOException("Unreadable screenshot " + fileName);
            }

            // The scale never exceeds 1, so small images are not enlarged. For 1920x1080, 480/1920
            // and 270/1080 are both 0.25, which gives 480x270; for 320x200 the scale stays at 1.
            float scale = Math.min(1.0F, Math.min(SMALL_THUMBNAIL_MAX_WIDTH / (float) original.getWidth(), SMALL_THUMBNAIL_MAX_HEIGHT / (float) original.getHeight()));
            // Math.max keeps very thin images valid: 10000x1 scales by 0.048, whose height rounds
            // to 0 and is raised to 1.
            int width = Math.max(1, Math.round(original.getWidth() * scale));
            int height = Math.max(1, Math.round(original.getHeight() * scale));

            // TYPE_INT_RGB has no alpha channel, so transparency in the source is not kept in the
            // small thumbnail.
            BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D graphics = scaled.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            graphics.drawImage(original, 0, 0, width, height, null);
            graphics.dispose();

            Files.createDirectories(thumbnailPath.getParent());
            // Writes to a temporary file in the same folder and then moves it over the target, so
            // the target is only replaced once the PNG is fully written; the finally block removes
            // the temporary file if the write or move failed.
            Path temp = Files.createTempFile(thumbnailPath.getParent(), "thumb", ".tmp");
            try {
                ImageIO.write(scaled, "png", temp.toFile());
                Files.move(temp, thumbnailPath, StandardCopyOption.REPLACE_EXISTING);
            } finally {
                Files.deleteIfExists(temp);
            }

            return thumbnailPath;
        }
        return null;
    }


    /**
     * Finds the first free edited name for a PNG. shot.png tries shot-edited.png, then
     * shot-edited1.png, shot-edited2.png and so on; shot-edited3.png starts from version 3, so the
     * existing file is skipped and shot-edited4.png is returned if free. A name without .png gives
     * null.
     */
    @Nullable
    public static Path getEditedPath(String fileName) {
        if (fileName.indexOf(".png") == -1) {
            return null;
        }
        int lastIndex = fileName.lastIndexOf("-edited");
        int version = 0;
        String baseName;
        if (lastIndex != -1) {
            baseName = fileName.substring(0, lastIndex);
            // lastIndex + 7 skips the seven characters of -edited, which leaves the digits before
            // .png; a non-numeric suffix is ignored and counting starts from 0.
            String versionStr = fileName.substring(lastIndex + 7, fileName.indexOf(".png"));
            if (!versionStr.isEmpty()) {
                try {
                    version = Integer.parseInt(versionStr);
                } catch (NumberFormatException ignored) {
                }
            }
        } else {
            baseName = fileName.substring(0, fileName.indexOf(".png"));
        }

        // Stops at the first candidate that does not exist yet, or returns null as soon as
        // resolveScreenshotPath rejects a candidate.
        while (true) {
            Path screenshotPath = resolveScreenshotPath(baseName + "-edited" + (version == 0 ? "" : version) + ".png");
            if (screenshotPath == null || !Files.exists(screenshotPath)) {
                return screenshotPath;
            }
            version++;
        }
    }


    /**
     * Writes through ImageIO, which reports a missing PNG writer by returning false; that case is
     * turned into an IOException.
     */
    public ScreenshotEntry saveEditedImage(String fileName, BufferedImage image) throws IOException {
        Path path = getEditedPath(fileName);
        if (path == null) {
            throw new IOException("Invalid file path");
        }
        if (!ImageIO.write(image, "png", path.toFile())) {
            throw new IOException("No PNG writer");
        }

        return new ScreenshotEntry(path.getFileName().toString(), LocalDateTime.now(), false);
    }

    /**
     * Every screenshot lookup in this class goes through here, and callers treat null as an
     * invalid name.
     */
    public static Path resolveScreenshotPath(String fileName) {
        return PathUtils.resolveInside(SCREENSHOTS_DIRECTORY, fileName);
    }

    private static Path resolveThumbnailPath(String fileName) {
        return PathUtils.resolveInside(THUMBNAIL_DIRECTORY, fileName);
    }


    /**
     * Copies the source bytes unchanged when the image already fits within 960x540; otherwise it
     * scales down so the side that exceeds its limit by more lands exactly on that limit.
     */
    private static void generateThumbnail(File inputFile, File outputFile) throws IOException {
        outputFile.getParentFile().mkdirs();
        BufferedImage originalImage = ImageIO.read(inputFile);
        if (originalImage == null) {
            throw new IOException("Unreadable screenshot " + inputFile.getName());
        }

        int originalWidth = originalImage.getWidth();
        int originalHeight = originalImage.getHeight();

        if (originalHeight <= THUMBNAIL_MAX_HEIGHT && originalWidth <= THUMBNAIL_MAX_WIDTH) {
            Files.copy(inputFile.toPath(), outputFile.toPath());
            return;
        }

        // Compares how far each side exceeds its limit. 1920x1200 gives 2.0 against 2.22, so the
        // height is fixed at 540 and the width becomes 540/1200*1920 = 864; 3840x1080 gives 4.0
        // against 2.0, so the width is 960 and the height 270. The int casts truncate any
        // fraction.
        boolean scaleWidth = ((float) originalWidth / THUMBNAIL_MAX_WIDTH) > ((float) originalHeight / THUMBNAIL_MAX_HEIGHT);
        int scaledWidth = scaleWidth ? THUMBNAIL_MAX_WIDTH : (int) (((float) THUMBNAIL_MAX_HEIGHT / originalHeight) * originalWidth);
        int scaledHeight = !scaleWidth ? THUMBNAIL_MAX_HEIGHT : (int) (((float) THUMBNAIL_MAX_WIDTH / originalWidth) * originalHeight);

        BufferedImage resizedImage = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = resizedImage.createGraphics();
        g.drawImage(originalImage, 0, 0, scaledWidth, scaledHeight, null);
        g.dispose();
        ImageIO.write(resizedImage, "png", outputFile);
    }

    /**
     * Serialized with Gson under the keys filename, time and favorite; it is returned by the
     * listing, the upload endpoint and saveEditedImage.
     */
    public static class ScreenshotEntry {

        @SerializedName("filename")
        public final String fileName;

        @SerializedName("time")
        public final LocalDateTime time;

        @SerializedName("favorite")
        public final boolean favorite;

        public ScreenshotEntry(String fileName, LocalDateTime time, boolean favorite) {
            this.fileName = fileName;
            this.time = time;
            this.favorite = favorite;
        }

    }

}
