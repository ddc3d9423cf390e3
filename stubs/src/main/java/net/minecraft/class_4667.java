// Stand-in for the game class net.minecraft.class_4667 (intermediary name), a screen of the game's options: made with the screen it came from
// (which it closes to), the options and its title; a plain placeholder otherwise, with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4667 extends class_437 {
    protected final class_437 field_21335;
    protected final class_315 field_21336;
    public class_4667(class_437 a0, class_315 a1, class_2561 a2) {
        super(a2);
        field_21335 = a0;
        field_21336 = a1;
    }
    @Override
    public void method_25419() { field_22787.method_1507(field_21335); }
}
