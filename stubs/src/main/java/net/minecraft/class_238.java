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
    // Contracted by the value on every side (expanded by its negative), as the game's.
    public class_238 method_1011(double a) { return method_1009(-a, -a, -a); }
    // Stretched by the offset, as the game's: on each axis its min side moves by a negative one, its max side by a positive one.
    public class_238 method_1012(double a0, double a1, double a2) {
        return new class_238(field_1323 + Math.min(a0, 0.0), field_1322 + Math.min(a1, 0.0), field_1321 + Math.min(a2, 0.0),
                field_1320 + Math.max(a0, 0.0), field_1325 + Math.max(a1, 0.0), field_1324 + Math.max(a2, 0.0));
    }
    public double method_17939() { return 0.0D; }
    public double method_17940() { return 0.0D; }
    public double method_17941() { return 0.0D; }
    // Moved by the offset.
    public class_238 method_989(double a0, double a1, double a2) { return new class_238(field_1323 + a0, field_1322 + a1, field_1321 + a2, field_1320 + a0, field_1325 + a1, field_1324 + a2); }
    // Where the segment from a0 to a1 enters the box: the point at the largest of the axes' entry fractions, while that lies
    // within the segment (after its start) and before the smallest exit; else empty (a start inside the box enters nowhere).
    public Optional<class_243> method_992(class_243 a0, class_243 a1) {
        double[] from = {a0.field_1352, a0.field_1351, a0.field_1350}, to = {a1.field_1352, a1.field_1351, a1.field_1350};
        double[] min = {field_1323, field_1322, field_1321}, max = {field_1320, field_1325, field_1324};
        double enter = Double.NEGATIVE_INFINITY, exit = Double.POSITIVE_INFINITY;
        for (int axis = 0; axis < 3; axis++) {
            double d = to[axis] - from[axis], t0 = (min[axis] - from[axis]) / d, t1 = (max[axis] - from[axis]) / d;
            if (d == 0 && (from[axis] < min[axis] || from[axis] > max[axis])) {
                return Optional.empty();
            }
            if (d != 0) {
                enter = Math.max(enter, Math.min(t0, t1));
                exit = Math.min(exit, Math.max(t0, t1));
            }
        }
        return enter > 0 && enter < 1 && enter <= exit ? Optional.of(a0.method_35590(a1, enter)) : Optional.empty();
    }
    public boolean method_994(class_238 a) {
        return field_1323 < a.field_1320 && field_1320 > a.field_1323 && field_1322 < a.field_1325 && field_1325 > a.field_1322
                && field_1321 < a.field_1324 && field_1324 > a.field_1321;
    }
}
