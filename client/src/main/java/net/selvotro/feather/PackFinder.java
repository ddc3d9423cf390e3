package net.selvotro.feather;

import com.google.common.collect.Sets;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_3285;

public class PackFinder {
    /**
     * A path qualifies if it is a regular file whose name ends in ".zip" (case-sensitive), or a
     * directory holding a regular file named pack.mcmeta.
     */
    public static final Function<Path, Boolean> PACK_FILTER = (path) -> {
        boolean zip = Files.isRegularFile(path) && path.getFileName().toString().endsWith(".zip");
        boolean folder = Files.isDirectory(path) && Files.isRegularFile(path.resolve("pack.mcmeta"));
        return zip || folder;
    };

    private static final PackCollector COLLECTOR = new PackRepositoryCollector();

    /**
     * Finds the packs matching {@link #PACK_FILTER} and returns them as a set.
     *
     * @return The set containing all found packs.
     */
    public static Set findDefaultPacks() {
        return findPacks(PACK_FILTER);
    }

    /**
     * Finds the filtered packs and returns them as a set.
     *
     * @return The set containing all filtered packs.
     */
    public static Set findPacks(final Function<Path, Boolean> filter) {
        // If listing throws IOException, the trace is printed and the set is returned as filled so
        // far, possibly empty.
        var packs = Sets.<class_3285>newHashSet();
        try {
            PackFolderScanner.scanFolders(
                            ResourcePackPaths.getResourcePacksDir(),
                            filter
                    )
                    .forEach((folderNode) -> COLLECTOR.collectRecursive(folderNode, packs));
        } catch (Exception e) {
            // the folder scan may rethrow an IOException without declaring it
            if (!(e instanceof IOException)) {
                throw e;
            }
            e.printStackTrace();
        }
        return packs;
    }

}
