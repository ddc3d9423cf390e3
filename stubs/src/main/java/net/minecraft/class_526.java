// Stand-in for the game class net.minecraft.class_526 (intermediary name), the world selection screen: a plain stand-in
// written from the client's uses of it. Made with the screen it came from (which Escape returns to), its init makes its
// world list (class_528), its Delete button, which asks to delete the selected world, and its Edit button, which edits
// it (class_524); it draws the list and hands it
// the clicks its buttons don't take; no game logic beyond that.
package net.minecraft;

public class class_526 extends class_437 {
    private final class_437 field_3221;
    private class_528 worlds;
    public class_526() { this(null); }
    public class_526(class_437 a) {
        super(class_2561.method_43471("selectWorld.title"));
        field_3221 = a;
    }
    protected void method_25426() {
        worlds = new class_528(field_22787, field_22789, field_22790 - 112, 48, 36);
        method_37063(class_4185.method_46430(class_2561.method_43471("selectWorld.delete"), button -> {
            if (worlds.method_25334() instanceof class_528.class_4272 world) {
                world.method_20169();
            }
        }).method_46434(field_22789 / 2 - 154, field_22790 - 28, 72, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("selectWorld.edit"), button -> {
            if (worlds.method_25334() instanceof class_528.class_4272 world) {
                world.method_20171();
            }
        }).method_46434(field_22789 / 2 - 76, field_22790 - 28, 72, 20).method_46431());
    }
    public void method_25394(class_332 a0, int a1, int a2, float a3) {
        worlds.method_25311(a0, a1, a2, a3);
        super.method_25394(a0, a1, a2, a3);
    }
    public boolean method_25402(class_11909 a0, boolean a1) {
        return super.method_25402(a0, a1) || worlds.method_25402(a0, a1);
    }
    public void method_25419() { field_22787.method_1507(field_3221); }
}
