// Stand-in for the game class net.minecraft.class_11633 (intermediary name), the debug overlay's profile: whether the F3
// overlay is shown (F3 toggles it); a plain placeholder otherwise, with only the members the client code uses.
package net.minecraft;

public class class_11633 {
    private boolean field_61588;
    public boolean method_72772(class_2960 a0) { return false; }
    public boolean method_72776() { return field_61588; }
    public void method_72774() { field_61588 = !field_61588; }
}
