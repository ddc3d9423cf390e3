// Stand-in for the game's render class com.mojang.blaze3d.buffers.GpuFence: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.buffers;

public interface GpuFence {
    default boolean awaitCompletion(long a0) { return false; }
    default void close() {}
}
