/*
 * Builds a tree of sub-directories under a folder, descending at most ten levels. Directories
 * matched by the pack filter are skipped, and plain files are ignored. An IOException from listing
 * a directory is rethrown unchecked. A nested failure is printed and that subtree dropped, while
 * the top-level call's failure reaches the caller. Small path helpers compare folders with the
 * resource pack root.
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
	
	public static List<FolderNode> scanFolders(Path folder, Function<Path, Boolean> packFilter) {
		return scanFolders(folder, packFilter, 0);
	}

	public static List<FolderNode> scanFolders(Path folder, Function<Path, Boolean> packFilter, int depth) {
		try {
			// Depths 0 through 10 are scanned, and an 11th nested level returns an empty list.
			if (depth > 10) {
				return Lists.newArrayList();
			}

			List<FolderNode> list = Lists.newArrayList();

			// Walking with depth 1 yields the folder itself plus its direct entries. The self
			// entry is skipped just below.
			try (Stream<Path> stream = Files.walk(folder, 1)) {
				stream.forEach(f -> {
					if (f.equals(folder)) {
						return;
					}

					if (Files.isDirectory(f)) {
						// A null filter records every directory. Matching directories are skipped,
						// which leaves them out of the tree along with their contents.
						if (packFilter != null && packFilter.apply(f)) {

						} else {
							try {
								// Nodes built here always carry null packs.
								list.add(new FolderNode(f, null, PackFolderScanner.scanFolders(f, packFilter, depth + 1)));
							} catch (Exception exception) {
								// the nested scan may rethrow an IOException without declaring it
								if (!(exception instanceof IOException)) {
									throw exception;
								}
								exception.printStackTrace();
							}
						}
					}
				});
			}

			return list;
		} catch (IOException e) {
			// Passes the IOException on without a throws clause, which is why callers catch
			// Exception and test for IOException.
			throw sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public static class FolderNode {

		private final Path folder;
		private final Collection<class_3288> packs;
		private final List<FolderNode> children;

		public FolderNode(Path folder, Collection<class_3288> packs, List<FolderNode> children) {
			this.folder = folder;
			this.packs = packs;
			this.children = children;
		}

		public Path getFolder() {
			return folder;
		}

		public Collection<class_3288> getPacks() {
			return packs;
		}

		public List<FolderNode> getChildren() {
			return children;
		}

	}

	/**
	 * Plain Path.equals with no normalisation, so a path with "." or ".." parts does not match.
	 */
	public static boolean isResourcePackFolder(Path path) {
		return path.equals(GameFolders.getResourcePackFolder());
	}

	/**
	 * /a/b with /a/b/c gives counts 2 and 3 and a matching prefix, so true. /a/b/c/d fails the
	 * count, and /a/x/c fails startsWith, which compares whole name elements.
	 */
	public static boolean isDirectChild(Path base, Path sub) {
		Path normalizedBase = base.normalize();
		Path normalizedSub = sub.normalize();
		// Check if sub is a direct child of base
		return normalizedSub.getNameCount() == normalizedBase.getNameCount() + 1 && normalizedSub.startsWith(normalizedBase);
	}
	
}
