/*
 * Declares one accessor returning a ServerIconManager for implementers to supply.
 */
package net.selvotro.feather;

public interface ServerlistInfoProvider {
    ServerIconManager feather$getServerlistEntryInfo();
}
