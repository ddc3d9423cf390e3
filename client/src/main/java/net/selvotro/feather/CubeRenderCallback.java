package net.selvotro.feather;

import net.selvotro.geckolib.geckolib.renderer.GeoCubeGeometry;
import net.minecraft.class_1921;

/**
 * Receives the cosmetic cubes that are drawn through the game's own render pass, each with the
 * render type of its texture.
 */
@FunctionalInterface
public interface CubeRenderCallback {
    void renderCube(class_1921 renderType, GeoCubeGeometry cube);
}
