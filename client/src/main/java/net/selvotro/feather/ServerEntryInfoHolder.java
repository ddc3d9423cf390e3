package net.selvotro.feather;

/**
 * Gives access to the Feather info attached to a server list entry.
 */
public interface ServerEntryInfoHolder {

    /**
     * @return the Feather server list info attached to this entry
     */
    ServerEntryWidget feather$getServerlistEntryInfo();

}
