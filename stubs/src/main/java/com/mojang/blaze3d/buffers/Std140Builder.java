// Stand-in for the game's render class com.mojang.blaze3d.buffers.Std140Builder: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.buffers;

import org.lwjgl.system.MemoryStack;

public class Std140Builder {
    public static Object onStack(MemoryStack a0, Object a1) { return null; }
}
