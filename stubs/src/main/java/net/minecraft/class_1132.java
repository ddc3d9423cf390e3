// Stand-in for the game class net.minecraft.class_1132 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    public Object field_24371;
    public class_1132() {}
    public class_1132(Thread a0, class_310 a1, class_32.class_5143 a2, class_3283 a3, class_6904 a4, Object a5, class_11545 a6) { this.field_23784 = a2; }
    public Runnable method_16209(Runnable a) { return null; }
    public Runnable method_16211(Runnable a) { return null; }
    protected boolean method_18856(Runnable a) { return false; }
    protected void method_18859(Runnable a) {}
    public boolean method_19464(class_3738 a) { return false; }
    public void method_24306(class_3738 a) {}
    // The world's save properties: its name is its save folder's, as the world list shows it (no level.dat is kept here).
    public class_1132.HolderOf_method_150 method_27728() { return new HolderOf_method_150(field_23784 == null ? null : field_23784.method_27005()); }
    public class_3218 method_30002() { return null; }
    public boolean method_3723(boolean a0, boolean a1, boolean a2) { return false; }
    public List<class_3218> method_3738() { return null; }
    public void method_3763(class_1934 a0, boolean a1, int a2) {}
    public void method_3776(class_1267 a0, boolean a1) {}
    public void method_3782() {}
    public void method_3786() {}
    public class_1934 method_3790() { return null; }
    public boolean method_3823() { return false; }
    public void method_3838(class_1934 a) {}
    public void method_3846(Object a) {}
    public boolean method_3860() { return false; }
    public void method_3864(boolean a) {}
    public boolean method_39218(boolean a0, boolean a1, boolean a2) { return false; }
    public void method_43825(Object a) {}
    public Object method_46221() { return null; }
    public Object method_54832() { return null; }
    public class_1132.HolderOf_method_54670 method_54833() { return null; }
    protected class_8743 method_56593() { return null; }
    public class_8743 method_56881() { return null; }
    public class_12096 method_74995() { return null; }
    public class_12096 method_75490() { return null; }
    // The type the client code reaches only through method_54833(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_54670 {
        public boolean method_54670() { return false; }
    }
    // The type the client code reaches only through method_27728(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_150 {
        private final String name;
        HolderOf_method_150(String name) { this.name = name; }
        public String method_150() { return name; }
        public class_1267 method_207() { return null; }
        public boolean method_194() { return false; }
    }
}
