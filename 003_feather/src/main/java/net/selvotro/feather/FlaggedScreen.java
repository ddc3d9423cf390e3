/*
 * A screen base class with an int of bit flags that switch optional behaviour. The only flag
 * tested is BACKGROUND, which decides whether method_25420 draws anything.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class FlaggedScreen extends class_437 {

    private final int flags;

    /**
     * Passes 0, meaning no flags, so method_25420 draws nothing by default.
     */
    protected FlaggedScreen(class_2561 title) {
        this(title, 0);
    }

    protected FlaggedScreen(class_2561 title, int flags) {
        super(title);
        this.flags = flags;
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Tests bit 0 only: flags of 1 or 3 draw, flags of 0 or 2 do not.
        if((flags & ScreenFlags.BACKGROUND) != 0)
            this.method_57735(guiGraphics);
    }

    public static class ScreenFlags {
        public static int NONE = 0;
        public static int BACKGROUND = 1 << 0;
    }
}
