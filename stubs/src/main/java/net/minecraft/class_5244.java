// Stand-in for the game class net.minecraft.class_5244 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5244 {
    public static class_2561 field_24335 = class_2561.method_43471("gui.cancel");
    public static class_2561 field_39003 = class_2561.method_43473();
}
