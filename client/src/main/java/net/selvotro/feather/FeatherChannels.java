/*
 * Names of the two plugin message channels the client uses.
 */
package net.selvotro.feather;

public class FeatherChannels {

    public static final String CLIENT_CHANNEL = "feather:client";
    public static final String FRAGMENT_CHANNEL = "feather:client/frag";

    /**
     * Throws so that the class cannot be instantiated, even through reflection.
     */
    private FeatherChannels() {
        throw new AssertionError();
    }
}
