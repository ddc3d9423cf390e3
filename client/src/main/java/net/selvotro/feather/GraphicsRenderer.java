/*
 * Holds one class_766 built around a CustomPanorama and draws it on each render call with the
 * given size and a fixed true flag.
 */
package net.selvotro.feather;

import net.minecraft.class_332;
import net.minecraft.class_766;

public final class GraphicsRenderer {
    private final class_766 renderer;

    public GraphicsRenderer() {
        this.renderer = new class_766(new CustomPanorama());
    }

    public void render(final class_332 context, final int width, final int height, final float partialTicks) {
        this.renderer.method_3317(context, width, height, true);
    }
}
