/*
 * Query interface over mod entries: test an id, read a name by index, count entries.
 */
package net.selvotro.feather;

public interface ModEntryLookup {
    boolean containsMod(String modId);

    String nameAt(int index);

    int count();
}
