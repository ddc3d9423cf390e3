package net.selvotro.feather;

public interface Lifecycle {

    /**
     * Interface fields are implicitly static and final, so this is one holder shared by every
     * implementation.
     */
    MutableValue<Lifecycle> LISTENERS = new MutableValue<>();

    void update();

    /**
     * @return {@code true} if this object is still active
     */
    boolean isActive();
}
