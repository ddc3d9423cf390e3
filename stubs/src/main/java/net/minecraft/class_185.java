// Stand-in for the game class net.minecraft.class_185 (intermediary name), an advancement's display: a plain stand-in
// holding its title, description, whether it shows a toast and its place in its tab's tree (method_816); no game logic.
package net.minecraft;

public class class_185 {
    private final class_2561 field_1240;
    private final class_2561 field_1242;
    private final boolean field_1239;
    private float field_1245;
    private float field_1244;
    public class_185() { this(null, null, false); }
    // Made by the host with what the server's advancement gives.
    public class_185(class_2561 title, class_2561 description, boolean showToast) {
        this.field_1240 = title;
        this.field_1242 = description;
        this.field_1239 = showToast;
    }
    public class_2561 method_811() { return field_1240; }
    public class_2561 method_817() { return field_1242; }
    public boolean method_823() { return field_1239; }
    public void method_816(float x, float y) {
        this.field_1245 = x;
        this.field_1244 = y;
    }
    public float method_818() { return field_1245; }
    public float method_819() { return field_1244; }
}
