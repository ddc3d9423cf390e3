/*
 * Sets a neutral color modulator and the current window size on a shader, each only when that
 * uniform needs an update.
 */
package net.selvotro.feather;

/**
 * Updates screen-related uniform buffers (ColorModulator and ScreenSize).
 */
public class ScreenUniformUpdater {

    public static String colorModulatorName = "ColorModulator";
    public static String screenSizeName = "ScreenSize";
    public void updateScreenUniforms(ShaderProgramData shader) {
        // ColorModulator: neutral vec4(1,1,1,1)
        if (shader.isUpdated(colorModulatorName)) {
            shader.setVec4(colorModulatorName, 1.0f, 1.0f, 1.0f, 1.0f);
        }
        if (shader.isUpdated(screenSizeName)) {
            // The size is read from WindowHelper on each call rather than cached.
            shader.setVec2(screenSizeName, WindowHelper.getWidth(), WindowHelper.getHeight());
        }
    }
}
