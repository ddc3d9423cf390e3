// Stand-in for the game class net.minecraft.class_4184 (intermediary name), the camera: a plain placeholder with only the members
// the client code uses; it sees from the eyes of the client's camera entity, in its rotation; no game logic.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    public float method_19329() { return method_19331() == null ? 0.0F : method_19331().method_36455(); }
    public float method_19330() { return method_19331() == null ? 0.0F : method_19331().method_36454(); }
    public class_1297 method_19331() { return class_310.method_1551().method_1560(); }
    public class_243 method_19326() { return method_19331() == null ? new class_243() : method_19331().method_5836(1.0F); }
    public boolean method_19333() { return false; }
    public class_4184.HolderOf_method_19334 method_19334() { return null; }
    public Quaternionf method_23767() { return null; }
    public class_243 method_71156() { return method_19326(); }
    // The type the client code reaches only through method_19334(), never by name: a stand-in with what it uses.
    public enum HolderOf_method_19334 {
        field_27885, field_27886, field_27887;
    }
}
