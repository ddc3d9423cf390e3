// Stand-in for the game class net.minecraft.class_408 (intermediary name), the chat screen: a plain stand-in written from
// the client's uses of it and the program's mixin on it. Its init makes its text field with the text it was opened with
// (empty for the chat key, "/" for the command key), which tells it of each change; typed characters and keys go to the
// field; Enter sends the text (a message, or a command after "/") to the world's server through the player's network
// handler, kept in the chat HUD's history, and closes the screen; Escape closes it. Its render fills the field's
// background; no game logic beyond that.
package net.minecraft;

public class class_408 extends class_437 {
    protected class_342 field_2382;
    private final String field_18973;
    public class_408(String a0, boolean a1) {
        super(class_2561.method_43471("chat_screen.title"));
        field_18973 = a0;
    }
    protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43471("chat.editBox"));
        field_2382.method_1880(256);
        field_2382.method_1852(field_18973);
        field_2382.method_1863(this::method_23945);
        method_37063(field_2382);
    }
    // The field's text changed (the game refreshes its suggestions here).
    protected void method_23945(String chatText) {}
    public boolean method_25400(class_11905 a) { return field_2382.method_25400(a); }
    public boolean method_25404(class_11908 a) {
        if (super.method_25404(a)) {
            return true;
        }
        if (a.comp_4795() == 257 || a.comp_4795() == 335) {
            method_44056(field_2382.method_1882(), true);
            field_22787.method_1507(null);
            return true;
        }
        return field_2382.method_25404(a);
    }
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        super.method_25394(context, mouseX, mouseY, delta);
    }
    public void method_44056(String chatText, boolean addToHistory) {
        String text = chatText.strip();
        if (text.isEmpty()) {
            return;
        }
        if (addToHistory) {
            field_22787.field_1705.method_1743().method_1803(text);
        }
        if (text.startsWith("/")) {
            field_22787.field_1724.field_3944.method_45730(text.substring(1));
        } else {
            field_22787.field_1724.field_3944.method_45729(text);
        }
    }
}
