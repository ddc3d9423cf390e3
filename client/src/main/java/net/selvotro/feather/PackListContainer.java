/*
 * Owner of selection lists; populate refills it from a folder.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.List;

public interface PackListContainer {

	void populate(Path folder, boolean packs);

	List<SelectionListEntry> feather$getSelectionLists();

}
