package net.selvotro.feather;

/**
 * Service that can be refreshed
 */
public interface Refreshable {

    /**
     * Declares no checked exceptions, so implementations must handle their own failures.
     */
    void refresh();
}
