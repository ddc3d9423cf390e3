// Stand-in for the game class net.minecraft.class_268 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_268 {
    // The name as the team shows it (the stand-in team decorates nothing).
    public static class_2561 method_1142(class_268 a0, class_2561 a1) { return a1; }
    public class_268.HolderOf_method_536 method_1202() { return null; }
    public class_2561 method_1144() { return null; }
    public class_2561 method_1136() { return null; }
    // The type the client code reaches only through method_1202(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_536 {
        public int method_536() { return 0; }
    }
}
