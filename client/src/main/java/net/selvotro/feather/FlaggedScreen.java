/*
 * Extends class_437 and stores a bit set of Flags, fixed at construction and 0 when none is given.
 * method_57735 and method_25420 read these bits to decide whether background drawing happens.
 * Character input is funneled through charTyped.
 */
package net.selvotro.feather;

import net.minecraft.class_11905;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class FlaggedScreen extends class_437 {

    private final int backgroundFlag;

    protected FlaggedScreen(class_2561 title) {
        this(title, 0);
    }

    protected int getFlags() {
        return backgroundFlag;
    }

    protected FlaggedScreen(class_2561 title, int backgroundFlag) {
        super(title);
        this.backgroundFlag = backgroundFlag;
    }

    @Override
    public boolean method_25400(class_11905 event) {
        // Narrows comp_4793 to a char and calls charTyped with modifiers 0, so an override of
        // charTyped sees every character event.
        return this.charTyped(((char) event.comp_4793()), 0);
    }

    public boolean charTyped(char chr, int modifiers) {
        return super.method_25400(new class_11905(chr, modifiers));
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float tickDelta) {
        super.method_25394(ctx, mouseX, mouseY, tickDelta);
    }

    @Override
    protected void method_57735(class_332 ctx) {
        if ((this.getFlags() & Flags.SKIP_BACKGROUND) != 0) {
            return;
        }
        super.method_57735(ctx);
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // When SKIP_BACKGROUND is set the superclass method runs instead. Because the flags are
        // tested as bits, a value of 3 also takes this branch. With neither bit set, nothing is
        // drawn here.
        if ((this.getFlags() & Flags.SKIP_BACKGROUND) != 0) {
            super.method_25420(ctx, mouseX, mouseY, delta);
            return;
        }

        if ((this.getFlags() & Flags.DRAW_BACKGROUND) != 0) {
            this.method_57735(ctx);
        }
    }


    public static class Flags {
        public static int NONE = 0;
        public static int DRAW_BACKGROUND = 1;
        public static int SKIP_BACKGROUND = 1 << 1;
    }

}
