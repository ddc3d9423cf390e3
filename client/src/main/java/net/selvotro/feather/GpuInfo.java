/*
 * Static pass-throughs returning the CPU description from GLX and the renderer, vendor and version
 * strings of RenderSystem's device.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.platform.GLX;
import com.mojang.blaze3d.systems.RenderSystem;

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
