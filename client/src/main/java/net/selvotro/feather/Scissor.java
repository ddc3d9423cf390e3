/*
 * Holds a rectangle that apply passes unchanged to glScissor; enabling the scissor test happens
 * elsewhere.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL11;

public class Scissor {
    public int x;
    public int y;
    public int width;
    public int height;

    public void apply() {
        GL11.glScissor(this.x, this.y, this.width, this.height);
    }
}
