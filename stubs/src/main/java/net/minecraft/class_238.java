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
    // From (field_1323, field_1322, field_1321) to (field_1320, field_1325, field_1324).
    public class_238(double a0, double a1, double a2, double a3, double a4, double a5) {
        field_1323 = Math.min(a0, a3); field_1322 = Math.min(a1, a4); field_1321 = Math.min(a2, a5);
        field_1320 = Math.max(a0, a3); field_1325 = Math.max(a1, a4); field_1324 = Math.max(a2, a5);
    }
    public class_238 method_1009(double a0, double a1, double a2) { return new class_238(field_1323 - a0, field_1322 - a1, field_1321 - a2, field_1320 + a0, field_1325 + a1, field_1324 + a2); }
    public class_238 method_1011(double a) { return null; }
    public class_238 method_1012(double a0, double a1, double a2) { return null; }
    public double method_17939() { return 0.0D; }
    public double method_17940() { return 0.0D; }
    public double method_17941() { return 0.0D; }
    public class_238 method_989(double a0, double a1, double a2) { return null; }
    public Optional<class_243> method_992(class_243 a0, class_243 a1) { return null; }
    public boolean method_994(class_238 a) {
        return field_1323 < a.field_1320 && field_1320 > a.field_1323 && field_1322 < a.field_1325 && field_1325 > a.field_1322
                && field_1321 < a.field_1324 && field_1324 > a.field_1321;
    }
}
