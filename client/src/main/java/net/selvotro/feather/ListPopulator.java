/*
 * Interface for populating lists from a path with a reset flag.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.List;

public interface ListPopulator {
    void populate(Path modId, boolean reset);
    List<SlotLayoutAccessor> feather$getSelectionLists();
}
