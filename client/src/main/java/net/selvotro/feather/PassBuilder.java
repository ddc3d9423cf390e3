/*
 * Narrows close() so it throws no checked exception, and adds an active toggle.
 */
package net.selvotro.feather;

public interface PassBuilder extends AutoCloseable, ScreenListener {
    void setActive(boolean state);

    @Override
    void close();
}
