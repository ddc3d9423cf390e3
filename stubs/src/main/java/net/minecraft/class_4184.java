// Stand-in for the game class net.minecraft.class_4184 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    public float method_19329() { return 0.0F; }
    public float method_19330() { return 0.0F; }
    public class_1297 method_19331() { return null; }
    public class_243 method_19326() { return null; }
    public boolean method_19333() { return false; }
    public Object method_19334() { return null; }
    public Quaternionf method_23767() { return null; }
    public class_243 method_71156() { return null; }
}
