/*
 * Reorders a stored server list in place against a fresh list. For example, old [A,B,C] and fresh
 * [C,A,D] give [C,A,B]. D is dropped because it was not in the old list. Entries are compared by
 * ServerListModule.keyOf, and list.method_2987 runs once the list is rebuilt.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_641;
import net.minecraft.class_642;

public class ServerListMerger {

    public static void mergeServerLists(class_641 list, List<class_642> ss, List<class_642> fs) {
        // Takes a snapshot before ss is cleared, because the second loop still needs the old
        // entries.
        List<class_642> os = new ArrayList<>(ss);
        Set<Object> freshAddresses = new HashSet<>();
        Set<Object> oldAddresses = new HashSet<>();

        for (class_642 f : fs) {
            freshAddresses.add(ServerListModule.keyOf(f));
        }

        for (class_642 o : os) {
            oldAddresses.add(ServerListModule.keyOf(o));
        }

        ss.clear();

        // fresh entries that were already present keep the fresh order; old entries missing from the fresh list are appended
        for (class_642 f : fs) {
            if (!oldAddresses.contains(ServerListModule.keyOf(f)))
                continue;
            ss.add(f);
        }

        for (class_642 o : os) {
            if (freshAddresses.contains(ServerListModule.keyOf(o))) continue;
            ss.add(o);
        }
        list.method_2987();
    }
}
