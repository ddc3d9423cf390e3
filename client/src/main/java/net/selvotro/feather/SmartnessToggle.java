package net.selvotro.feather;

/**
 * Lets the implementing object have smartness enabled on it.
 */
public interface SmartnessToggle {

    /**
     * The interface offers no matching way to disable smartness again.
     */
    void feather$enableSmartness();
}
