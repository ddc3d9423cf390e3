// Stand-in for the game class net.minecraft.class_266 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_266 {
    public class_2561 method_1114() { return null; }
    public class_269 method_1117() { return null; }
    public class_9022 method_55380(Object a) { return null; }
}
