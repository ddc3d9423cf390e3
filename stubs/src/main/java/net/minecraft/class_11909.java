// Stand-in for the game class net.minecraft.class_11909 (intermediary name), a click (where, which button): holds the values it is made with.
package net.minecraft;

public class class_11909 {
    private double x;
    private double y;
    private class_11910 buttonInfo;
    public class_11909() {}
    public class_11909(double x, double y, class_11910 buttonInfo) {
        this.x = x;
        this.y = y;
        this.buttonInfo = buttonInfo;
    }
    public double comp_4798() { return x; }
    public double comp_4799() { return y; }
    public class_11910 comp_4800() { return buttonInfo; }
    public int method_74245() { return buttonInfo == null ? 0 : buttonInfo.comp_4801(); }
}
