// Stand-in for the game class net.minecraft.class_525 (intermediary name), the create world screen: a plain stand-in written
// from the client's uses of it. Opened by method_31130 with what to do once it closes, it has a Create New World button,
// which makes a save ("New World", numbered when taken) in the client's level storage, and a Cancel button; either then
// closes it; no game logic beyond that (the host's world is joined with its join line).
package net.minecraft;

public class class_525 extends class_437 {
    private final Runnable field_42171;
    public class_525() { this(null); }
    private class_525(Runnable onClosed) {
        super(class_2561.method_43471("selectWorld.create"));
        this.field_42171 = onClosed;
    }
    public static void method_31130(class_310 a0, Runnable a1) { a0.method_1507(new class_525(a1)); }
    public class_8100 method_48657() { return null; }
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43471("selectWorld.create"), button -> method_2736())
                .method_46434(field_22789 / 2 - 155, field_22790 - 28, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> method_25419())
                .method_46434(field_22789 / 2 + 5, field_22790 - 28, 150, 20).method_46431());
    }
    // Makes the new world's save, then closes.
    private void method_2736() {
        class_32 storage = field_22787.method_1586();
        String name = "New World";
        for (int number = 1; storage.method_230(name); number++) {
            name = "New World (" + number + ")";
        }
        storage.method_27002(name).close();
        method_25419();
    }
    public void method_25419() {
        if (field_42171 != null) {
            field_42171.run();
        } else {
            super.method_25419();
        }
    }
}
