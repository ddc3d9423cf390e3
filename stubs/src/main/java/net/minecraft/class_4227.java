// Stand-in for the game class net.minecraft.class_4227 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4227 {
    // Where the listener stands: at the origin until the camera sets it.
    private class_4227.HolderOf_comp_2165 transform = new HolderOf_comp_2165(new class_243(0.0, 0.0, 0.0));
    public class_4227.HolderOf_comp_2165 method_55585() { return transform; }
    public void method_55584(class_4227.HolderOf_comp_2165 a0) { transform = a0; }
    // The type the client code reaches only through method_55585(), never by name: a stand-in with what it calls.
    public record HolderOf_comp_2165(class_243 comp_2165) {
    }
}
