/*
 * Takes a clicked folder path through populate, with a root flag, and exposes its selection lists.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.List;

public interface PackSelectionHost {

    void populate(final Path path, final boolean root);

    List<SelectionEntryAccessor> feather$getSelectionLists();
}
