/*
 * Rebuilds a server list in place from a new ordering. Servers are matched by
 * ServerListManager.entryKey, and the list is saved once the merge is done.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_641;
import net.minecraft.class_642;

public class ServerListMerger {
  public static void mergeServerLists(class_641 serverList, List<class_642> servers, List<class_642> newServers) {
    // The old contents are copied first because servers is cleared before being refilled.
    List<class_642> oldServers = new ArrayList<>(servers);

    Set<Object> newKeys = new HashSet<>();
    Set<Object> oldKeys = new HashSet<>();

    for(class_642 newServer : newServers) {
      newKeys.add(ServerListManager.entryKey(newServer));
    }

    for(class_642 oldServer : oldServers) {
      oldKeys.add(ServerListManager.entryKey(oldServer));
    }

    servers.clear();

    // The result is the new servers whose keys were already present, in the new order, followed by
    // old servers whose keys are absent from the new list. Example: old [A,B,C] and new [C,A,D]
    // give [C,A,B]; D is not added.
    for(class_642 newServer : newServers) {
      if (oldKeys.contains(ServerListManager.entryKey(newServer))) {
        servers.add(newServer);
      }
    }

    for(class_642 oldServer : oldServers) {
      if (!newKeys.contains(ServerListManager.entryKey(oldServer))) {
        servers.add(oldServer);
      }
    }

    serverList.method_2987();

  }
}
