/*
 * Collects resource-pack sources by scanning the game's resource pack folder with
 * PackFolderScanner. Each top-level FolderNode is handed to a shared FolderVisitor, which fills
 * one set; an IOException is printed and whatever was gathered so far is returned.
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
	 * A path passes if it is a regular .zip file or a directory holding a pack.mcmeta file.
	 * PackFolderScanner does not record or descend into directories that pass.
	 */
	public static final Function<Path, Boolean> PACK_FILTER = (path) -> {
		boolean isZipPack = Files.isRegularFile(path) && path.getFileName().toString().endsWith(".zip");
		boolean isPackFolder = Files.isDirectory(path) && Files.isRegularFile(path.resolve("pack.mcmeta"));

		return isZipPack || isPackFolder;
	};

	private static final FolderVisitor PACK_VISITOR = new PackCollector();

	public static Set discoverPacks() {
		return scanPacks(PACK_FILTER);
	}
	
	public static Set scanPacks(Function<Path, Boolean> filter) {
		Set list = Sets.newHashSet();

		try {
			// Only the top-level nodes reach onFolderFound. This loop does not walk getChildren
			// itself.
			for (PackFolderScanner.FolderNode node : PackFolderScanner.scanFolders(GameFolders.getResourcePackFolder(), filter)) {
				PACK_VISITOR.onFolderFound(node, list);
			}
		} catch (Exception e) {
			// the folder scan may rethrow an IOException without declaring it
			if (!(e instanceof IOException)) {
				throw e;
			}
			e.printStackTrace();
		}

		return list;
	}

}
