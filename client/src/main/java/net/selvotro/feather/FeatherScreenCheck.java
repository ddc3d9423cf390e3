/*
 * Two boolean queries that an implementer answers about the current screen.
 */
package net.selvotro.feather;

public interface FeatherScreenCheck {
    boolean isMinecraftScreen();
    boolean isFeatherScreen();
}
