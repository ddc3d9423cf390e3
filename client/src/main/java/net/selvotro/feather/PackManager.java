/*
 * Tracks the resource pack and shader pack folders by the SHA-1 of their files, and tells
 * packNotifier when either set changes. The refresh methods hash a folder through the shared
 * HashCache. They sort the hashes and send them only when they differ from the last list sent for
 * that folder. Static helpers find a pack by hash and delete it, or resolve a file name inside a
 * folder for the download handlers. The notify methods pair a folder title key with a message key
 * and pass the result to the notification service.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_155;
import net.minecraft.class_310;

@Singleton
public class PackManager {
    private final ServerMessenger packNotifier;
    private final class_310 client;
    private final NotificationHandler notificationService;

    /**
     * Both folders are resolved once, when the class is initialized, from a folder reached through
     * the static class_310 accessor. The static helpers below therefore work without an instance.
     */
    private static final Path resourcePacksDir = class_310.method_1551().field_1697.toPath().resolve("resourcepacks");
    private static final Path shaderPacksDir = class_310.method_1551().field_1697.toPath().resolve("shaderpacks");


    private static final String RESOURCE_PACKS_TITLE      = "feather.titles.resourcepacks";
    private static final String DOWNLOADING_PACKS_MESSAGE = "feather.notifications.downloadingPacks";
    /**
     * The complete and error message keys are shared by both folders; only the title key tells
     * them apart.
     */
    private static final String DOWNLOAD_COMPLETE_MESSAGE = "feather.notifications.downloadComplete";
    private static final String DOWNLOAD_ERROR_MESSAGE    = "feather.notifications.downloadError";

    private static final String SHADER_PACKS_TITLE             = "feather.titles.shaderpacks";
    private static final String DOWNLOADING_SHADER_PACKS_MESSAGE = "feather.notifications.downloadingShaderPacks";

    /**
     * These stay null until the first successful refresh of their folder, so that first refresh
     * always sends its list.
     */
    private List<String> lastResourcePacks;
    private List<String> lastShaderPacks;

    // Hashed files cache
    private final HashCache hashCache;

    @Inject
    PackManager(
            class_310 client,
            ServerMessenger packNotifier,
            NotificationHandler notificationService,
            @FeatherPathModule.MiscDir Path path
    ) {
        this.client = client;
        this.packNotifier = packNotifier;
        this.notificationService = notificationService;
        // The four hashing threads and the cached_hash.json file in the misc directory are shared
        // by both folder refreshes.
        this.hashCache = new HashCache(path.resolve("cached_hash.json"), 4);
    }

    public void notifyResourcePacksDownloading() {
        Notification notification = new Notification(RESOURCE_PACKS_TITLE, DOWNLOADING_PACKS_MESSAGE);
        notificationService.show(notification);
    }

    public void notifyResourcePacksComplete() {
        Notification notification = new Notification(RESOURCE_PACKS_TITLE, DOWNLOAD_COMPLETE_MESSAGE);
        notificationService.show(notification);
    }

    public void notifyResourcePacksError() {
        Notification notification = new Notification(RESOURCE_PACKS_TITLE, DOWNLOAD_ERROR_MESSAGE);
        notificationService.show(notification);
    }

    public void notifyShaderPacksDownloading() {
        Notification notification = new Notification(SHADER_PACKS_TITLE, DOWNLOADING_SHADER_PACKS_MESSAGE);
        notificationService.show(notification);
    }

    public void notifyShaderPacksComplete() {
        Notification notification = new Notification(SHADER_PACKS_TITLE, DOWNLOAD_COMPLETE_MESSAGE);
        notificationService.show(notification);
    }

    public void notifyShaderPacksError() {
        Notification notification = new Notification(SHADER_PACKS_TITLE, DOWNLOAD_ERROR_MESSAGE);
        notificationService.show(notification);
    }

    public void onLoad() {
        sendGameVersion();
    }

    /**
     * refreshResourcePacks only starts the hashing, so sendPresence can run before the hash list
     * is sent.
     */
    public void onReload() {
        refreshResourcePacks();
        packNotifier.sendPresence();
    }

    public void onUnload() {
        refreshShaderPacks();
        packNotifier.sendSync();
    }

    private void sendGameVersion() {
        // Appending an empty string turns the version value into a String before it is sent,
        // paired with "fabric".
        String gameVersion = class_155.method_16673().comp_4025() + "";
        packNotifier.sendPair(gameVersion, "fabric");
    }

    public void refreshResourcePacks() {
        hashCache.hashFiles(resourcePacksDir)
                .whenComplete((hashes, e) -> {
                    if(e != null)
                        e.printStackTrace();

                    if (hashes == null)
                        return;

                    // Sorting removes any dependence on walk order, and two identical files keep
                    // both of their equal hashes. For example, a walk that yields hashes b, a
                    // becomes [a, b].
                    List<String> hashList = hashes.stream()
                            .map(HashCache.FileHash::getHash)
                            .sorted()
                            .collect(Collectors.toList());


                    boolean notify = false;

                    // List equality compares contents in order, so if the last list was [a, b] and
                    // this one is [a, b], nothing is sent. Adding a file that hashes to c gives
                    // [a, b, c], which is stored and sent.
                    if (lastResourcePacks == null ||
                            !lastResourcePacks.equals(hashList)) {
                        notify = true;
                        lastResourcePacks = hashList;
                    }

                    if (notify)
                        packNotifier.sendList(hashList);

                });
    }

    /**
     * Walks the folder recursively and returns one SHA-1 per regular file, not following symbolic
     * links. A file that fails to hash is left out, and a walk that cannot be opened gives an
     * empty list.
     */
    private static List<String> listPackNames(Path folder) {
        List<String> packs = new ArrayList<>();

        try (Stream<Path> walk = Files.walk(folder)) {
            packs.addAll(walk.filter(p -> Files.isRegularFile(p, LinkOption.NOFOLLOW_LINKS))
                    .flatMap(x -> {
                        try {
                            return Stream.of(Sha1Utils.sha1OfFile(x));
                        } catch (IOException e) {
                            return Stream.empty();
                        }
                    }).collect(Collectors.toList()));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return packs;
    }

    /**
     * Finds the resource pack with the given sha1 in the resource pack
     * folder and deletes it.
     *
     * @param sha1 The SHA-1 hash
     * @return The path of the deleted pack, or null
     */
    public static Path findResourcePack(String sha1) {
        return findAndDeletePack(sha1, resourcePacksDir);
    }

    public void refreshShaderPacks() {
        hashCache.hashFiles(shaderPacksDir)
                .whenComplete((hashes, e) -> {
                    // As in the resource pack refresh, a failure is printed here. A null
                    // result just ends the callback.
                    if(e != null)
                        e.printStackTrace();

                    if (hashes == null)
                        return;

                    List<String> hashList = hashes.stream()
                            .map(HashCache.FileHash::getHash)
                            .sorted()
                            .collect(Collectors.toList());

                    boolean notify = false;
                    if (lastShaderPacks == null ||
                            !lastShaderPacks.equals(hashList)) {
                        notify = true;
                        lastShaderPacks = hashList;
                    }

                    if (notify)
                        packNotifier.sendBatch(hashList);
                });
    }

    /**
     * Finds the shader pack with the given sha1 in the shader pack
     * folder.
     *
     * @param sha1 The SHA-1 hash
     * @return The path of the shader after being removed from folder
     */
    public static Path findShaderPack(String sha1) {
        return findAndDeletePack(sha1, shaderPacksDir);
    }

    /**
     * Returns the first regular file under the folder, searching recursively, whose SHA-1 equals
     * the given value. A read failure counts as a mismatch. That file is deleted before its path
     * is returned, so the path no longer points to a file.
     */
    private static Path findAndDeletePack(String sha1, Path folder) {
        Path result = null;

        try (Stream<Path> walk = Files.walk(folder)) {
            result = walk.filter(p -> Files.isRegularFile(p, LinkOption.NOFOLLOW_LINKS))
                    .filter(x -> {
                        try {
                            if (!Sha1Utils.sha1OfFile(x).equals(sha1))
                                return false;

                            return true;
                        } catch (IOException e) {
                            return false;
                        }
                    }).findFirst().orElse(null);


            // Any IOException, from the walk or from this delete, makes the method return null,
            // even when a match was found.
            if(result != null)
                Files.delete(result);

        } catch (IOException ignored) {
            return null;
        }

        return result;
    }

    public static boolean hasShaderMod() {
        return IrisSupport.isIrisLoaded() || OptifineCompat.isOptifinePresent();
    }

    /**
     * The result may be null; the update handlers skip any file whose path comes back null.
     */
    public static Path resolveResourcePackPath(String x) {
        return PathUtils.resolveInside(resourcePacksDir, x);
    }

    public static Path resolveShaderPackPath(String x) {
        return PathUtils.resolveInside(shaderPacksDir, x);
    }
}
