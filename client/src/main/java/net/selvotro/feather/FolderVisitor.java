/*
 * Callback pair for scan nodes, each adding results to a caller-supplied set.
 */
package net.selvotro.feather;

import java.util.Set;

public interface FolderVisitor<E> {

	void onFolderFound(PackFolderScanner.FolderNode folder, Set<E> set);

	void onFolderVisited(PackFolderScanner.FolderNode folder, Set<E> set);

}
