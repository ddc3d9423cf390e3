// Stand-in for the game class net.minecraft.class_563 (intermediary name), the elytra's model: a plain stand-in written
// from the client's uses of it. Its wings are parts (field_3365 the right); posing it from a state folds the wings
// back, the right one's roll (field_3674) -15 degrees (-90 while flying); no game logic beyond that.
package net.minecraft;

public class class_563 extends class_583<class_10034> {
    private final class_630 field_3365 = new class_630();
    public void method_17079(class_10034 state) {
        field_3365.field_3674 = (float) Math.toRadians(state.flying ? -90.0 : -15.0);
        state.wingRoll = field_3365.field_3674;
    }
}
