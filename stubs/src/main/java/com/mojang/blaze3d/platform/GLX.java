// Stand-in for the game's render class com.mojang.blaze3d.platform.GLX: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.platform;

public class GLX {
    public static String _getCpuInfo() { return null; }
}
