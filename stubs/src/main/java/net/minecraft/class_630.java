// Stand-in for the game class net.minecraft.class_630 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_630 {
    public float field_3654;
    public float field_3655;
    public float field_3656;
    public float field_3657;
    public float field_3674;
    public float field_3675;
    public float field_37938;
    public float field_37939;
    public float field_37940;
    public void method_32085(class_5603 a) {}
    // The part's current pose (the stand-in's pose holds nothing).
    public class_5603 method_32084() { return new class_5603(); }
    // This part and its children; the stand-in holds no children.
    public java.util.List<class_630> method_32088() { return java.util.List.of(this); }

    public static class class_628 {
    }
}
