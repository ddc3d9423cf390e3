// Stand-in for the game class net.minecraft.class_12074 (intermediary name), the outline of the block aimed at as the world
// renderer draws it: a plain stand-in written from the client's uses of it; it holds the block's place, whether it is
// drawn in the translucent pass, whether in high contrast, and the block's outline shape.
package net.minecraft;

public class class_12074 {
    public final class_2338 pos;
    public final boolean translucent;
    public final boolean highContrast;
    public final class_265 shape;
    public class_12074(class_2338 pos, boolean translucent, boolean highContrast, class_265 shape) {
        this.pos = pos;
        this.translucent = translucent;
        this.highContrast = highContrast;
        this.shape = shape;
    }
}
