/*
 * Registers resolvers for three uniform names into a map builder. Each resolver ignores its
 * arguments and returns a fixed value, except ScreenSize, which reads the current window size on
 * each call.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;

import org.joml.Vector2f;
import org.joml.Vector4f;

public class UniformProviders {
    public static String colorModulator = "ColorModulator";
    public static String screenSize = "ScreenSize";
    public static String lineWidth = "LineWidth";
    private static final Vector4f white = new Vector4f(1f, 1f, 1f, 1f);

    public static void registerUniforms(ImmutableMap.Builder<String, Resolver> builder) {
        // Every call returns the same shared Vector4f instance.
        builder.put(colorModulator, (curVal, newVal, data) -> white);
        builder.put(screenSize, (curVal, newVal, data) -> new Vector2f(WindowInfo.getWidth(), WindowInfo.getHeight()));
        builder.put(lineWidth, (curVal, newVal, data) -> 1.0f);
    }
}
