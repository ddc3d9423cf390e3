// Stand-in for the game class net.minecraft.class_1132 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    public Object field_24371;
    public class_1132() {}
    public class_1132(Thread a0, class_310 a1, class_32.class_5143 a2, class_3283 a3, class_6904 a4, Object a5, class_11545 a6) {
        this.field_23784 = a2;
        this.properties.levelName = a2 == null ? null : a2.method_27005();
    }
    // The world's save properties (its name, its save folder's as the world list shows it; difficulty, whether commands are
    // allowed) and default game mode, held as set;
    // the port it is opened to others on, -1 until then.
    private final class_1132.HolderOf_method_150 properties = new class_1132.HolderOf_method_150();
    private class_1934 defaultGameMode = class_1934.field_9215;
    private int lanPort = -1;
    public Runnable method_16209(Runnable a) { return null; }
    public Runnable method_16211(Runnable a) { return null; }
    protected boolean method_18856(Runnable a) { return false; }
    protected void method_18859(Runnable a) {}
    public boolean method_19464(class_3738 a) { return false; }
    public void method_24306(class_3738 a) {}
    public class_1132.HolderOf_method_150 method_27728() { return properties; }
    // Its worlds, which its world's load makes (method_3786): the overworld.
    private final List<class_3218> worlds = new java.util.ArrayList<>();
    public class_3218 method_30002() { return worlds.isEmpty() ? null : worlds.get(0); }
    public boolean method_3723(boolean a0, boolean a1, boolean a2) { return false; }
    public List<class_3218> method_3738() { return worlds; }
    // Opened to others on the port: the game's server would listen there; the stand-in holds the port and says so.
    public void method_3763(class_1934 a0, boolean a1, int a2) {
        lanPort = a2;
        properties.commandsAllowed = a1;
        System.out.println("[host] integrated server: opened to others on port " + a2 + " (" + a0 + ", commands " + (a1 ? "allowed" : "not allowed")
                + "; the stand-in listens on no port)");
    }
    public void method_3776(class_1267 a0, boolean a1) { properties.difficulty = a0; }
    public void method_3782() {}
    public void method_3786() { worlds.add(new class_3218()); }
    public class_1934 method_3790() { return defaultGameMode; }
    public boolean method_3823() { return false; }
    public void method_3838(class_1934 a) { defaultGameMode = a; }
    public void method_3846(Object a) {}
    public boolean method_3860() { return lanPort >= 0; }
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
        String levelName;
        class_1267 difficulty = class_1267.field_5802;
        boolean commandsAllowed;
        public String method_150() { return levelName; }
        public class_1267 method_207() { return difficulty; }
        public boolean method_194() { return commandsAllowed; }
    }
}
