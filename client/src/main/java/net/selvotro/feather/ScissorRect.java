/*
 * Mutable rectangle whose four public fields go unchanged to GL11.glScissor when applyScissor is
 * called.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL11;

public class ScissorRect {

    public int x;
    public int y;
    public int width;
    public int height;

    public ScissorRect() {
    }

    public void applyScissor() {
        GL11.glScissor(this.x, this.y, this.width, this.height);
    }
}
