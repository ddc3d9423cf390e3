// Stand-in for the game class net.minecraft.class_433 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
// The pause screen: with its menu shown (field_19319), its init adds the menu's buttons (method_20543): back to the game,
// which closes it, the options and the disconnect, which do nothing here.
package net.minecraft;

public class class_433 extends class_437 {
    private final boolean field_19319;
    public class_433() { this(true); }
    public class_433(boolean a) { this.field_19319 = a; }
    public static void method_72130(class_310 a0, class_2561 a1) {}
    public java.util.Optional<class_6880<?>> method_71838() { return java.util.Optional.empty(); }
    @Override
    protected void method_25426() {
        if (field_19319) {
            method_20543();
        }
    }
    private void method_20543() {
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.returnToGame"), button -> field_22787.method_1507(null)).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.options"), button -> {}).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.disconnect"), button -> {}).method_46431());
    }
}
