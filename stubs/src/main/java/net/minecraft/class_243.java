// Stand-in for the game class net.minecraft.class_243 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_243 {
    public static final class_243 field_1353 = new class_243(0.0, 0.0, 0.0);
    public double field_1350;
    public double field_1351;
    public double field_1352;
    public class_243() {}
    public class_243(double x, double y, double z) { this.field_1352 = x; this.field_1351 = y; this.field_1350 = z; }
    public static class_243 method_24953(class_2338 a) { return new class_243(a.method_10263() + 0.5, a.method_10264() + 0.5, a.method_10260() + 0.5); } // the block's centre
    public static class_243 method_24954(class_2338 a) { return a == null ? null : new class_243(a.method_10263(), a.method_10264(), a.method_10260()); }
    public static class_243 method_49273(class_2338 a0, double a1, double a2, double a3) { return new class_243(a0.method_10263() + a1, a0.method_10264() + a2, a0.method_10260() + a3); } // the block's corner moved by the offsets
    public class_243 method_1019(class_243 a) { return new class_243(field_1352 + a.field_1352, field_1351 + a.field_1351, field_1350 + a.field_1350); }
    public class_243 method_1020(class_243 a) { return method_1031(-a.field_1352, -a.field_1351, -a.field_1350); }
    public class_243 method_1021(double a) { return new class_243(field_1352 * a, field_1351 * a, field_1350 * a); }
    public double method_10214() { return field_1351; }
    public double method_10215() { return field_1350; }
    public double method_10216() { return field_1352; }
    public double method_1022(class_243 a) { return Math.sqrt(method_1025(a)); }
    public double method_1025(Object a) {
        class_243 other = (class_243) a;
        return (field_1352 - other.field_1352) * (field_1352 - other.field_1352) + (field_1351 - other.field_1351) * (field_1351 - other.field_1351) + (field_1350 - other.field_1350) * (field_1350 - other.field_1350);
    }
    public double method_1026(class_243 a) { return field_1352 * a.field_1352 + field_1351 * a.field_1351 + field_1350 * a.field_1350; }
    public double method_1027() { return method_1026(this); }
    public org.joml.Vector3f method_46409() { return new org.joml.Vector3f((float) field_1352, (float) field_1351, (float) field_1350); }
    public double method_1028(Object a0, Object a1, Object a2) { return 0.0D; }
    // Of length 1 (the zero vector where shorter than 1.0E-5, as the game's).
    public class_243 method_1029() { return method_1033() < 1.0E-5 ? field_1353 : method_1021(1.0 / method_1033()); }
    public class_243 method_1031(double a0, double a1, double a2) { return new class_243(field_1352 + a0, field_1351 + a1, field_1350 + a2); }
    public double method_1033() { return Math.sqrt(method_1027()); }
    public class_243 method_35590(class_243 a0, double a1) { return method_1019(a0.method_1020(this).method_1021(a1)); }
}
