// Stand-in for the game's render class com.mojang.blaze3d.platform.GLX: a plain placeholder with only the members the client code uses; no game logic.
// The CPU's name comes from OSHI, as the game's does.
package com.mojang.blaze3d.platform;

public class GLX {
    public static String _getCpuInfo() { return new oshi.SystemInfo().getHardware().getProcessor().getProcessorIdentifier().getName(); }
}
