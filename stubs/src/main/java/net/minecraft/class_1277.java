// Stand-in for the game class net.minecraft.class_1277 (intermediary name), a simple inventory: a plain stand-in written
// from the client's uses of it; it holds its stacks (empty when made); no game logic.
package net.minecraft;

public class class_1277 extends class_1263 {
    private final class_2371<class_1799> stacks;
    public class_1277() { this(0); }
    public class_1277(int size) { stacks = class_2371.method_10213(size, class_1799.field_8037); }
    public class_1799 method_5438(int a) { return stacks.get(a); }
    public int method_5439() { return stacks.size(); }
    public void method_5447(int a0, class_1799 a1) { stacks.set(a0, a1); }
}
