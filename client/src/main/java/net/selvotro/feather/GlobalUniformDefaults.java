/*
 * Registers fixed or window-derived values for three uniforms, ignoring the shader-side and
 * pipeline values each resolver is given.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;

import org.joml.Vector2f;
import org.joml.Vector4f;

public class GlobalUniformDefaults {
    public static String colorModulatorName = "ColorModulator";
    public static String screenSizeName = "ScreenSize";
    public static String lineWidthName = "LineWidth";
    /**
     * The same instance is returned on every resolve, so mutating it would change the default for
     * all later draws.
     */
    private static final Vector4f defaultColorModulator = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);

    public static void registerDefaults(ImmutableMap.Builder<String, UniformResolver2> uniformTypeBuilder) {
        uniformTypeBuilder.put(colorModulatorName, (glValue, value, resource) -> defaultColorModulator);

        // Built fresh from WindowHelper's width and height on each call, so 1920 by 1080 yields
        // (1920.0, 1080.0).
        uniformTypeBuilder.put(screenSizeName, (glValue, value, resource) ->
                new Vector2f(WindowHelper.getWidth(), WindowHelper.getHeight())
        );

        uniformTypeBuilder.put(lineWidthName, (glValue, value, resource) ->
                1.0F
        );
    }
}
