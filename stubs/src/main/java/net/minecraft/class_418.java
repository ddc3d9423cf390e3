// Stand-in for the game class net.minecraft.class_418 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

// The death screen: made with the death message, whether the world is hardcore and the player (field_63893), which the
// program's death screen mixin reads; its init adds the respawn and title screen buttons (field_33809), which do nothing here,
// inactive until the screen has ticked 20 times (field_2451, method_49299).
public class class_418 extends class_437 {
    private final List<class_4185> field_33809 = new ArrayList<>();
    private class_746 field_63893;
    private int field_2451;
    public class_418() {}
    public class_418(Object a0, boolean a1, class_746 a2) {
        super(a0 instanceof class_2561 message ? message : null);
        this.field_63893 = a2;
    }
    @Override
    protected void method_25426() {
        field_33809.clear();
        field_33809.add(method_37063(class_4185.method_46430(class_2561.method_43471("deathScreen.respawn"), button -> {}).method_46431()));
        field_33809.add(method_37063(class_4185.method_46430(class_2561.method_43471("deathScreen.titleScreen"), button -> {}).method_46431()));
        field_2451 = 0;
        method_49299(false);
    }
    @Override
    public void method_25393() {
        if (++field_2451 == 20) {
            method_49299(true);
        }
    }
    // Sets the buttons active or not.
    private void method_49299(boolean a0) {
        for (class_4185 button : field_33809) {
            button.field_22763 = a0;
        }
    }
    @Override
    public void method_25394(class_332 a0, int a1, int a2, float a3) { super.method_25394(a0, a1, a2, a3); }
    @Override
    public void method_25420(class_332 a0, int a1, int a2, float a3) { super.method_25420(a0, a1, a2, a3); }
}
