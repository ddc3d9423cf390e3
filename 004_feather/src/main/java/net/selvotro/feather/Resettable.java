package net.selvotro.feather;

/**
 * Something that can be reset, with a shared holder of listeners.
 */
public interface Resettable {
    /**
     * Interface fields are implicitly static and final, so this single holder is shared by every
     * implementation.
     */
    Holder<Resettable> listeners = new Holder<>();

    void reset();

    boolean isReady();
}
