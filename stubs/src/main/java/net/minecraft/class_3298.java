// Stand-in for the game class net.minecraft.class_3298 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.io.BufferedReader;

public class class_3298 {
    public class_3298() {}
    public class_3298(class_3262 a0, class_7367<java.io.InputStream> a1, class_7367<class_7368> a2) {}
    public String method_14480() { return null; }
    public java.io.InputStream method_14482() { return null; }
    public BufferedReader method_43039() { return null; }
    public class_3262 method_45304() { return null; }
}
