// Stand-in for the game class net.minecraft.class_3695 (intermediary name), the profiler: a plain stand-in whose push
// and pop of a named section record nothing; no game logic.
package net.minecraft;

public class class_3695 {
    public void method_15396(String section) {}
    public void method_15407() {}
}
