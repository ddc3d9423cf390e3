// Stand-in for the game class net.minecraft.class_12289 (intermediary name), where the renderer finds the game's shader
// sources: only the type that RenderSystem.initRenderer takes; the game's own shaders are not here.
package net.minecraft;

public interface class_12289 {
}
