/*
 * Lists the directories under a folder as a tree of FolderEntry nodes, recursing into each child
 * directory down to a fixed depth. Entries built here carry no packs. It also checks whether a
 * path is the resource pack folder and whether one path is the direct child of another.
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

public class FolderWalker {

  public static List<FolderEntry> listFolders(Path folder,
      Function<Path, Boolean> listFilter) throws IOException {
    return listFolders(folder, listFilter, 0);
  }

  public static List<FolderEntry> listFolders(Path folder,
      Function<Path, Boolean> listFilter, int depth) throws IOException {
    // The top call is depth 0, so listings go at most eleven levels deep; the call at depth 11
    // returns an empty list.
    if (depth > 10) {
      return Lists.newArrayList();
    }
    List<FolderEntry> folders = Lists.newArrayList();
    // Walking to depth 1 yields the folder itself plus its immediate entries, which is why the
    // folder itself is skipped below.
    try (Stream<Path> paths = Files.walk(folder, 1)) {
      paths.forEach(file -> {
        if (file.equals(folder)) {
          return;
        }
        if (!Files.isDirectory(file)) {
          return;
        }
        // A filter that returns true excludes that directory together with its whole subtree.
        if (listFilter != null && listFilter.apply(file)) {
          return;
        }
        try {
          folders.add(new FolderEntry(file, null, listFolders(file, listFilter, depth + 1)));
        } catch (IOException e) {
          // A subfolder whose listing fails is printed and left out of the result, while a failure
          // to walk the top folder is thrown to the caller.
          e.printStackTrace();
        }
      });
    }
    return folders;
  }

  public static boolean isRootFolder(Path path) {
    return path.equals(GameFolders.getResourcePackFolder());
  }

  public static boolean isDirectChild(Path parent, Path child) {
    parent = parent.normalize();
    child = child.normalize();
    // For example, /a/b with /a/b/c passes; /a/b/c/d fails the name-count check and /x/c fails
    // startsWith.
    return child.getNameCount() == parent.getNameCount() + 1 && child.startsWith(parent);
  }

  public static class FolderEntry {

    private final Path path;
    private final Collection<class_3288> packs;
    private final List<FolderEntry> subfolders;

    public FolderEntry(Path folder, Collection<class_3288> packs, List<FolderEntry> folders) {
      this.path = folder;
      this.packs = packs;
      this.subfolders = folders;
    }

    public Path getPath() {
      return path;
    }

    public Collection<class_3288> getPacks() {
      return packs;
    }

    public List<FolderEntry> getSubfolders() {
      return subfolders;
    }
  }
}
