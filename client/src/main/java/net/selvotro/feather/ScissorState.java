/*
 * Holds a scissor rectangle's origin and size plus an enabled flag; DEFAULT is enabled, with -1
 * for all four numbers.
 */
package net.selvotro.feather;

public class ScissorState {

    public static ScissorState DEFAULT = new ScissorState(-1, -1, -1, -1, true);

    public final int originX;
    public final int originY;
    public final int sizeX;
    public final int sizeY;
    public final boolean enabled;

    public ScissorState(int originX, int originY, int sizeX, int sizeY, boolean enabled) {
        this.originX = originX;
        this.originY = originY;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.enabled = enabled;
    }
}
