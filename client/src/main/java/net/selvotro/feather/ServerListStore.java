/*
 * Interface to read the class_642 server entries, pass in a whole list, or add one entry.
 */
package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_642;

public interface ServerListStore {
    List<class_642> getServerEntries();
    void synchronizeList(List<class_642> servers);
    void addServer(class_642 server);
}
