/*
 * Holds shader name strings as constants. The private constructor throws, so no instance can be
 * made, not even through reflection.
 */
package net.selvotro.feather;

public class ShaderNames {
    public static final String FEATHER_CLIENT = "feather:client";
    public static final String FEATHER_CLIENT_FRAG = "feather:client/frag";
    public static final String DAWN_CLIENT = "dawn:client";

    private ShaderNames() {
        throw new AssertionError();
    }
}
