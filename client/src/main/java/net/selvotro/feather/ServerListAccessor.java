/*
 * Exposes the class_642 entries of a server list for reading, synchronizing and adding.
 */
package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_642;

public interface ServerListAccessor {

    List<class_642> getServerEntries();

    void synchronizeList(List<class_642> serverInfoList);

    void addServer(class_642 info);

}
