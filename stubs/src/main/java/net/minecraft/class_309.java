// Stand-in for the game class net.minecraft.class_309 (intermediary name), the keyboard handler: a plain stand-in
// written from the client's uses of it. A key event goes to the current screen, or, with no screen open, to the key
// bindings (pressed state and press count), Escape in a world opening the pause screen; the screenshot key takes a
// screenshot; it holds the clipboard's text.
package net.minecraft;

public class class_309 {
    private final class_310 field_1678;
    private String clipboard;
    public class_309(class_310 client) { this.field_1678 = client; }
    public void method_1455(String a0) { this.clipboard = a0; }
    public String method_1460() { return clipboard; }
    // A key event of the window: action 1 press, 0 release, 2 repeat.
    public void method_1466(long window, int action, class_11908 input) {
        if (field_1678.field_1690.field_1835.method_1417(input)) { // the screenshot key, on any screen
            if (action == 1) {
                class_318.method_1659(field_1678.field_1697, field_1678.method_1522(),
                        message -> field_1678.execute(() -> field_1678.field_1705.method_1743().method_1812(message)));
            }
            return;
        }
        class_437 screen = field_1678.field_1755;
        if (screen != null) {
            if (action == 0) {
                screen.method_16803(input);
            } else {
                screen.method_25404(input);
            }
            return;
        }
        if (input.comp_4795() == org.lwjgl.glfw.GLFW.GLFW_KEY_F3 && action == 0) { // F3's release shows or hides the debug overlay
            field_1678.field_61504.method_72774();
        }
        if (action == 1 && input.comp_4795() == 256 && field_1678.field_1687 != null) {
            field_1678.method_20539(false);
            return;
        }
        class_3675.class_306 key = class_3675.method_15985(input);
        class_304.method_1416(key, action != 0);
        if (action == 1) {
            class_304.method_1420(key);
        }
    }
    // A typed character goes to the current screen.
    public void method_1457(long window, class_11905 input) {
        class_437 screen = field_1678.field_1755;
        if (screen != null) {
            screen.method_25400(input);
        }
    }
}
