/*
 * Finds pack sources under the resource-packs directory: it scans the folder tree with a filter,
 * then lets PackCollectingVisitor add a FolderPackFinder for each scanned folder into a raw
 * HashSet. The resource-packs directory itself gets no finder here, only the folders below it.
 */
package net.selvotro.feather;

import com.google.common.collect.Sets;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.Function;

public class PackDiscovery {

    /**
     * True for regular .zip files and for directories that hold a pack.mcmeta file;
     * PackFolderScanner skips directories for which this is true, so pack folders are not scanned
     * as containers.
     */
    public static final Function<Path, Boolean> PACK_FILTER = path -> {
        boolean isZip = Files.isRegularFile(path) && path.getFileName().toString().endsWith(".zip");
        boolean isFolder = Files.isDirectory(path) && Files.isRegularFile(path.resolve("pack.mcmeta"));
        return isZip || isFolder;
    };

    private static final FolderNodeVisitor VISITOR = new PackCollectingVisitor();

    public static Set discoverDefaultPacks() {
        return discoverPacks(PACK_FILTER);
    }

    public static Set discoverPacks(Function<Path, Boolean> filter) {
        Set set = Sets.newHashSet();
        try {
            PackFolderScanner.scanFolders(
                    ResourcePackPaths.getResourcePacksDir(),
                    filter
            ).forEach(node -> VISITOR.visitTree(node, set));
        } catch (Exception e) {
            // the folder scan may rethrow an IOException without declaring it
            if (!(e instanceof IOException)) {
                // Unchecked exceptions propagate; an IOException from the scan is printed, and
                // since it stops the scan before any node is visited, the returned set is empty.
                throw e;
            }
            e.printStackTrace();
        }

        return set;
    }
}
