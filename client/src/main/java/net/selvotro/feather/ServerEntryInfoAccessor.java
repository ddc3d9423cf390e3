/*
 * Gives access to the ServerIconManager held by the implementing object.
 */
package net.selvotro.feather;

public interface ServerEntryInfoAccessor {

    ServerIconManager feather$getServerlistEntryInfo();

}
