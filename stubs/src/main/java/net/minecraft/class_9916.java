// Stand-in for the game class net.minecraft.class_9916 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9916 {
    // A pass of the frame graph: its work, and the resources it writes (handed back as they are).
    private Runnable work = () -> {};
    public void method_61929(Runnable a0) { work = a0; }
    public Object method_61933(Object a0) { return a0; }
    void run() { work.run(); }
}
