// Stand-in for the game class net.minecraft.class_1774 (intermediary name), the end crystal item: a plain stand-in written
// from the client's uses of it; its use on a block, as the game's item answers it on the client (the crystal itself is
// the server's to place); no other game logic.
package net.minecraft;

public class class_1774 extends class_1792 {
    public class_1774(class_1792.class_1793 a) { super(a); }
    // On obsidian or bedrock, with air above and no entity in the crystal's 1x2x1 space there, one crystal is used.
    @Override
    public class_1269 method_7884(class_1838 a) {
        class_1937 world = a.method_8045();
        class_2680 state = world.method_8320(a.method_8037());
        class_2338 above = a.method_8037().method_10084();
        if (!state.method_27852(class_2246.field_10540) && !state.method_27852(class_2246.field_9987) || !world.method_8320(above).method_26215()) {
            return class_1269.field_5814;
        }
        class_238 space = new class_238(above.method_10263(), above.method_10264(), above.method_10260(), above.method_10263() + 1.0, above.method_10264() + 2.0, above.method_10260() + 1.0);
        if (!world.method_8335(null, space).isEmpty()) {
            return class_1269.field_5814;
        }
        a.method_8041().method_7934(1);
        return class_1269.field_5812;
    }
}
