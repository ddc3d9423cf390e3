package net.selvotro.feather;

/**
 * Something that can be ticked.
 */
interface Tickable {

    /**
     * Performs one tick.
     */
    void tick();
}
