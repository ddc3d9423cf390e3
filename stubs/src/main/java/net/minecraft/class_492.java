// Stand-in for the game class net.minecraft.class_492 (intermediary name): a plain stand-in written from the client's
// uses of it; a container screen (DarkModeTextColorMixin recolours its foreground's text), its foreground its title; no
// game logic.
package net.minecraft;

public class class_492 extends class_465 {
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(field_22793, field_22785, field_25267, field_25268, 0xFF404040, false);
    }
}
