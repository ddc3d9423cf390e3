/*
 * Static accessors that return CPU information from GLX and the renderer, vendor and version
 * strings from the render system's device; the private constructor keeps the class from being
 * instantiated.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.platform.GLX;
import com.mojang.blaze3d.systems.RenderSystem;

/**
 * Access to CPU and GPU information.
 */
public final class GpuInfo {
    private GpuInfo() {}

    public static String getCpuInfo() {
        return GLX._getCpuInfo();
    }

    public static String getRenderer() {
        return RenderSystem.getDevice().getRenderer();
    }

    public static String getVendor() {
        return RenderSystem.getDevice().getVendor();
    }

    public static String getVersion() {
        return RenderSystem.getDevice().getVersion();
    }
}
