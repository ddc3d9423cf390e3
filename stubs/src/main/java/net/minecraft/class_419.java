// Stand-in for the game class net.minecraft.class_419 (intermediary name), the disconnected screen: a plain stand-in
// written from the client's uses of it. It holds its parent and title; its init adds the button back to the
// parent, then lays the widgets out; no game logic beyond that.
package net.minecraft;

public class class_419 extends class_437 {
    private final class_437 field_2456;
    public class_419() { this(null, null, null); }
    public class_419(class_437 a0, class_2561 a1, class_2561 a2) {
        super(a1);
        this.field_2456 = a0;
    }
    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.toMenu"), button -> field_22787.method_1507(field_2456))
                .method_46434(field_22789 / 2 - 100, field_22790 / 2, 200, 20).method_46431());
        method_48640();
    }
    protected void method_48640() {}
}
