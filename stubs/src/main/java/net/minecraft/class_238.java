// Stand-in for the game class net.minecraft.class_238 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.Optional;

public class class_238 {
    public double field_1320;
    public double field_1321;
    public double field_1322;
    public double field_1323;
    public double field_1324;
    public double field_1325;
    public class_238() {}
    public class_238(double a0, double a1, double a2, double a3, double a4, double a5) {}
    public class_238 method_1009(double a0, double a1, double a2) { return null; }
    public class_238 method_1011(double a) { return null; }
    public class_238 method_1012(double a0, double a1, double a2) { return null; }
    public double method_17939() { return 0.0D; }
    public double method_17940() { return 0.0D; }
    public double method_17941() { return 0.0D; }
    public class_238 method_989(double a0, double a1, double a2) { return null; }
    public Optional<class_243> method_992(class_243 a0, class_243 a1) { return null; }
    public boolean method_994(class_238 a) { return false; }
}
