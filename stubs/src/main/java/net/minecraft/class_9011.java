// Stand-in for the game class net.minecraft.class_9011 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9011 {
    public String comp_2127() { return null; }
    public int comp_2128() { return 0; }
    public class_2561 method_55386(class_9022 a0) { return null; }
    public class_2561 method_55387() { return null; }
}
