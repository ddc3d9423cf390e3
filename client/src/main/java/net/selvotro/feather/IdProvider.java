package net.selvotro.feather;

/**
 * Provides a numeric ID.
 */
public interface IdProvider {

    /**
     * @return the ID
     */
    int provideId();
}
