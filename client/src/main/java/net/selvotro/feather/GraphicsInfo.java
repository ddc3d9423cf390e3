package net.selvotro.feather;

import com.mojang.blaze3d.platform.GLX;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;

/**
 * Describes the graphics device and processor the game runs on, as its render device and GLX
 * report them. Before the device exists the GPU strings are empty.
 */
public final class GraphicsInfo {

    private GraphicsInfo() {
    }

    public static String getVendor() {
        GpuDevice device = RenderSystem.getDevice();
        return device == null || device.getVendor() == null ? "" : device.getVendor();
    }

    public static String getRenderer() {
        GpuDevice device = RenderSystem.getDevice();
        return device == null || device.getRenderer() == null ? "" : device.getRenderer();
    }

    public static String getVersion() {
        GpuDevice device = RenderSystem.getDevice();
        return device == null || device.getVersion() == null ? "" : device.getVersion();
    }

    public static String getGpuName() {
        return getRenderer();
    }

    public static String getCpuInfo() {
        String cpu = GLX._getCpuInfo();
        return cpu == null ? "" : cpu;
    }
}
