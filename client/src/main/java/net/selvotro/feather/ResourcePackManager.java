/*
 * Tracks the resource pack and shader pack folders, hashes their files and lets other code observe
 * the current set of hashes. findPacks picks a folder, asks FileHashCache for its entries
 * asynchronously, builds a hash-to-path map and hands it to publishHashes. publishHashes compares
 * the sorted hash list with the matching subject's current value before emitting. The two
 * BehaviorSubjects are the shared state, and each starts with an empty list. The class also
 * deletes packs by hash and queues download status toasts for both pack kinds.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_155;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@Singleton
public class ResourcePackManager {

    private final static Logger LOGGER = LoggerFactory2.createAllLevelLogger(
            "ResourcePacksModule"
    );

    /**
     * Used only by reloadPacks.
     */
    private final class_310 minecraft;
    private final NotificationManager notificationsHandler;

    /**
     * Both folders are resolved once, when the class is loaded, and the static lookup methods read
     * them.
     */
    private final static Path resourcePacksFolder = ResourcePackPaths.getResourcePacksDir();
    private final static Path shaderPacksFolder = FeatherPaths.getShaderpacksDir();

    /**
     * These strings are passed to Toast as title and message; the download-complete and
     * download-error messages are shared by resource and shader toasts.
     */
    private final static String TITLE_RESOURCE_PACKS = "wish.titles.resourcepacks";
    private final static String NOTIFICATION_DOWNLOADING_PACKS = "wish.notifications.downloadingPacks";
    private final static String NOTIFICATION_DOWNLOAD_COMPLETE = "wish.notifications.downloadComplete";
    private final static String NOTIFICATION_DOWNLOAD_ERROR = "wish.notifications.downloadError";
    private final static String TITLE_SHADER_PACKS = "wish.titles.shaderpacks";
    private final static String NOTIFICATION_DOWNLOADING_SHADER_PACKS = "wish.notifications.downloadingShaderPacks";

    private final FileHashCache hashCache;
    /**
     * Holds the latest sorted resource pack hash list, and shaderHashes holds the shader one;
     * observers get the current value as soon as they subscribe.
     */
    private final BehaviorSubject<List<String>> packHashes = BehaviorSubject.createDefault(Collections.emptyList());
    private final BehaviorSubject<List<String>> shaderHashes = BehaviorSubject.createDefault(Collections.emptyList());

    @Inject
    ResourcePackManager(
        class_310 minecraft,
        NotificationManager notificationsHandler,
        @FeatherPathModule.MiscDir Path miscPath
    ) {
        this.minecraft = minecraft;
        this.notificationsHandler = notificationsHandler;

        // The hash cache is stored as cached_hash.json inside the injected misc directory.
        this.hashCache = new FileHashCache(
            miscPath.resolve("cached_hash.json"),
            4
        );
    }

    /**
     * Each notify method builds a new Toast and enqueues it, so repeated calls queue repeated
     * toasts.
     */
    public void notifyDownloadingPacks() {
        Toast notification = new Toast(TITLE_RESOURCE_PACKS, NOTIFICATION_DOWNLOADING_PACKS);
        this.notificationsHandler.enqueue(notification);
    }

    public void notifyPacksDownloadComplete() {
        Toast notification = new Toast(TITLE_RESOURCE_PACKS, NOTIFICATION_DOWNLOAD_COMPLETE);
        this.notificationsHandler.enqueue(notification);
    }

    public void notifyPacksDownloadError() {
        Toast notification = new Toast(TITLE_RESOURCE_PACKS, NOTIFICATION_DOWNLOAD_ERROR);
        this.notificationsHandler.enqueue(notification);
    }

    public void notifyDownloadingShaderPacks() {
        Toast notification = new Toast(TITLE_SHADER_PACKS, NOTIFICATION_DOWNLOADING_SHADER_PACKS);
        this.notificationsHandler.enqueue(notification);
    }

    public void notifyShaderPacksDownloadComplete() {
        Toast notification = new Toast(TITLE_SHADER_PACKS, NOTIFICATION_DOWNLOAD_COMPLETE);
        this.notificationsHandler.enqueue(notification);
    }

    public void notifyShaderPacksDownloadError() {
        Toast notification = new Toast(TITLE_SHADER_PACKS, NOTIFICATION_DOWNLOAD_ERROR);
        this.notificationsHandler.enqueue(notification);
    }

    public void reloadPacks() {
        this.minecraft.method_1521();
    }

    /**
     * Scans both pack folders, so the hash subjects hold the current resource and shader packs.
     */
    public void refreshPacks() {
        // The returned futures are not awaited, so when hashing is asynchronous the subjects may
        // update after this method returns.
        findPacks(false);
        findPacks(true);
    }

    public static String getGameVersion() {
        // String concatenation turns the accessor's result into text whatever its type.
        return class_155.method_16673().comp_4025() + "";
    }

    public static Path getFolder(boolean shaders) {
        return shaders ? shaderPacksFolder : resourcePacksFolder;
    }

    /**
     * Finds the files in the given packs folder, hashes them and returns an unmodifiable {@link Map} with
     * their hash as key and the {@link Path} to access them as value.
     *
     * Also publishes the sorted list of hashes to the matching Rx subject when it has changed.
     *
     * @return an unmodifiable {@link Map} containing the packs' hashes and locations
     */
    public CompletableFuture<Map<String, Path>> findPacks(boolean shaders) {
        Path folder = getFolder(shaders);

        // If the packs folder doesn't exist, publish empty lists
        if (!Files.isDirectory(folder)) {
            // Publishing an empty map lets observers see every pack removed when the folder
            // disappears; nothing is emitted if the last list was already empty.
            publishHashes(shaders, Collections.emptyMap());
            return CompletableFuture.completedFuture(Collections.emptyMap());
        }

        // publishHashes runs inside thenApply, on whichever thread completes the cache's future.
        return this.hashCache.hashFolder(folder).thenApply(found -> {
            // LinkedHashMap keeps the cache's entry order; two identical files share a hash, so
            // put keeps only the later path and the map holds one entry for both.
            Map<String, Path> files = new LinkedHashMap<>();

            // A null result from the cache is treated like an empty folder.
            if (found != null) {
                for (FileHashCache.CacheEntry hash : found) {
                    files.put(hash.getHash(), Paths.get(hash.getPath()));
                }
            }

            publishHashes(shaders, files);
            return Collections.unmodifiableMap(files);
        });
    }

    private void publishHashes(boolean shaders, Map<String, Path> files) {
        // Get a sorted list of hashes
        List<String> hashes = files.keySet().stream().sorted().collect(Collectors.toList());
        BehaviorSubject<List<String>> subject = shaders ? shaderHashes : packHashes;
        // Only emit when the list has changed since the last emission
        if (!hashes.equals(subject.getValue())) {
            // The list is wrapped as unmodifiable, so subscribers cannot change the value the
            // subject keeps for the next comparison.
            subject.onNext(Collections.unmodifiableList(hashes));
        }
    }

    /**
     * Returning the subject as an Observable lets callers subscribe without being able to push
     * values into it.
     */
    public Observable<List<String>> observeHashes(boolean shaders) {
        return shaders ? shaderHashes : packHashes;
    }

    /**
     * Given a hash, tries to find the file in the pack dir and delete it
     */
    @Nullable
    public static Path findPackByHash(String hash, boolean shaders ) {
        // Returns the path of the deleted file, or null if no file matched or the deletion failed.
        return deleteFileByHash(hash, getFolder(shaders));
    }

    @Nullable
    private static Path deleteFileByHash( String hash, Path directory ) {
        // Files.walk also descends into subfolders, and the try-with-resources closes the
        // directory stream.
        try ( Stream<Path> stream = Files.walk( directory ) ) {
            Path result = stream
                .filter( path -> Files.isRegularFile( path, LinkOption.NOFOLLOW_LINKS ) )
                .filter( path -> {
                    // Files are hashed one by one until the first match, so the cost grows with
                    // the number and size of files; a file that cannot be read is treated as a
                    // non-match.
                    try {
                        return Sha1Util.hashFile( path ).equals( hash );
                    } catch ( IOException exception ) {
                        return false;
                    }
                } )
                .findFirst()
                .orElse( null );

            // no item with that hash
            if ( result == null )
                return null;

            // If deletion throws, the catch below logs it and the method returns null, just as
            // when nothing matched.
            Files.delete( result );
            return result;

        } catch ( IOException exception ) {
            LOGGER.error( "Couldn't delete pack {}", hash, exception );
            return null;
        }
    }

    public static boolean isShaderSupported() {
        // Shaders count as supported when either Iris or OptiFine is detected.
        return IrisCompat.isIrisPresent() || OptiFineMod.isOptifineDetected();
    }

}
