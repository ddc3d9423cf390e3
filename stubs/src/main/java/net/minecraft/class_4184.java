// Stand-in for the game class net.minecraft.class_4184 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    public float method_19329() { return 0.0F; }
    public float method_19330() { return 0.0F; }
    public class_1297 method_19331() { return null; }
    public class_243 method_19326() { return null; }
    public boolean method_19333() { return false; }
    public class_4184.HolderOf_method_19334 method_19334() { return null; }
    public Quaternionf method_23767() { return null; }
    public class_243 method_71156() { return null; }
    // The type the client code reaches only through method_19334(), never by name: a stand-in with what it uses.
    public enum HolderOf_method_19334 {
        field_27885, field_27886, field_27887;
    }
}
