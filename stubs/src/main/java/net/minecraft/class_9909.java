// Stand-in for the game class net.minecraft.class_9909 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9909 {
    // The frame's passes, in the order they were added; run runs each pass's work in that order.
    private final java.util.List<class_9916> passes = new java.util.ArrayList<>();
    public class_9916 method_61911(String a0) {
        class_9916 pass = new class_9916();
        passes.add(pass);
        return pass;
    }
    public void run() {
        passes.forEach(class_9916::run);
    }
}
