/*
 * Builds a tree of FolderNode objects for the subdirectories under a start directory, one level
 * per recursive call. It also offers path helpers for the resource-packs directory and for direct
 * parent/child checks. Nodes are built with a null pack collection; only the path and children are
 * filled in here.
 */
package net.selvotro.feather;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.class_3288;

public class PackFolderScanner {

    public static List<FolderNode> scanFolders(Path startDir,
                                               Function<Path, Boolean> filter) throws IOException {
        return scanFolders(startDir, filter, 0);
    }

    public static List<FolderNode> scanFolders(Path startDir,
                                               Function<Path, Boolean> filter,
                                               int depth) throws IOException {

        // Calls nested deeper than 10 return an empty list, which caps the depth of the tree.
        if (depth > 10){
            return Lists.newArrayList();
        }
        List<FolderNode> results = Lists.newArrayList();
        // Files.walk with max depth 1 yields the start directory and its direct entries, and
        // try-with-resources closes the stream.
        try (Stream<Path> paths = Files.walk(startDir, 1)) {
            paths.forEach(path -> {
                if (path.equals(startDir)){
                    return;
                }

                // A directory becomes a node only when the filter is null or returns false for it,
                // so with PackDiscovery.PACK_FILTER folders that are packs themselves are skipped
                // while plain folders are descended into.
                if (Files.isDirectory(path) && (filter == null || filter != null && !filter.apply(path))) {
                    try {
                        // Children are scanned before their node is created, so the tree is built
                        // bottom-up.
                        results.add(new FolderNode(path, null, scanFolders(path, filter, depth + 1)));
                    } catch (IOException e) {
                        // A failing subfolder is printed and dropped, and its siblings are still
                        // scanned.
                        e.printStackTrace();
                    }
                }
            });
        }
        return results;
    }



    public static boolean isResourcePacksDir(Path dir) {
        return dir.equals(ResourcePackPaths.getResourcePacksDir());
    }

    public static boolean isDirectChildOf(Path parent, Path child) {
        Path normalizedParent = parent.normalize();
        Path normalizedChild = child.normalize();
        // Compares normalized paths: /a/b/c is a direct child of /a/b (3 names against 2, same
        // prefix), while /a/b/c/d is not.
        return normalizedChild.getNameCount() == normalizedParent.getNameCount() + 1 &&
                normalizedChild.startsWith(normalizedParent);
    }

    public static class FolderNode {

        private final Path path;
        private final Collection<class_3288> packs;

        private final List<FolderNode> children;

        public FolderNode(final Path path, final Collection<class_3288> packs, final List<FolderNode> children) {
            this.path = path;
            this.packs = packs;
            this.children = children;
        }

        public Path getPath() {
            return path;
        }

        public Collection<class_3288> getPacks() {
            return packs;
        }

        public List<FolderNode> getChildren(){
            return children;
        }
    }


}
