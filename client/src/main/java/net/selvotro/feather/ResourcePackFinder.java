/*
 * Collects resource pack sources from the game's resource pack folder, passing each folder entry
 * that a filter accepts to a pack provider that adds to one shared set.
 */
package net.selvotro.feather;

import com.google.common.collect.Sets;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.Function;

public class ResourcePackFinder {

    /**
     * Accepts regular files ending in .zip, and directories that contain a pack.mcmeta file.
     */
    public static final Function<Path, Boolean> RESOURCE_PACK_FILTER = (file) -> {
        boolean isZipPack =
                Files.isRegularFile(file) && file.getFileName().toString().endsWith(".zip");
        boolean isRegularPack =
                Files.isDirectory(file)
                        && Files.isRegularFile(file.resolve("pack.mcmeta"));
        return isZipPack || isRegularPack;
    };

    private static final SetListener2 folderScanner = new ResourcePackProvider();

    public static Set findDefaultPacks() {
        return findPacks(RESOURCE_PACK_FILTER);
    }

    public static Set findPacks(Function<Path, Boolean> FILTER) {
        Set sources = Sets.newHashSet();
        try {
            FolderWalker
                    .listFolders(GameFolders.getResourcePackFolder(), FILTER)
                    .forEach(folder -> folderScanner.onAdded(folder, sources));
        } catch (IOException e) {
            // On an IOException the stack trace is printed and the set gathered so far, possibly
            // empty, is returned.
            e.printStackTrace();
        }
        return sources;
    }

}
