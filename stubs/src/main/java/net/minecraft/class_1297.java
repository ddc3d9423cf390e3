// Stand-in for the game class net.minecraft.class_1297 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.UUID;
import java.util.function.Predicate;

public class class_1297 {
    public double field_5969;
    public class_1937 field_6002;
    public int field_6008;
    public int field_6012;
    public double field_6014;
    public double field_6036;
    // Each entity has its own id and UUID.
    private static int lastId;
    private final int id = ++lastId;
    private final UUID uuid = UUID.randomUUID();
    public class_1297() {}
    public class_1297(class_1299 a0, class_1937 a1) { this.field_6002 = a1; }
    public float method_17681() { return 0.0F; }
    public float method_17682() { return 0.0F; }
    public boolean method_18276() { return false; }
    public class_243 method_18798() { return null; }
    public void method_18799(Object a) {}
    public int method_20802() { return 0; }
    public void method_20803(Object a) {}
    public boolean method_21751() { return false; }
    public void method_22862() {}
    public double method_23317() { return 0.0D; }
    public double method_23318() { return 0.0D; }
    public double method_23321() { return 0.0D; }
    public class_2338 method_24515() { return null; }
    public boolean method_24828() { return false; }
    public void method_31472() {}
    public boolean method_31481() { return false; }
    public void method_33574(class_243 a) {}
    public float method_36454() { return 0.0F; }
    public float method_36455() { return 0.0F; }
    public void method_36456(float a) {}
    public void method_36457(float a) {}
    public class_2561 method_5477() { return null; }
    public class_1297.HolderOf_method_55678 method_56072() { return null; }
    public int method_5628() { return id; }
    // The damage event the server sends for this entity.
    public void method_48922(class_1282 a) {}
    public boolean method_5655() { return false; }
    public void method_5762(double a0, double a1, double a2) {}
    public UUID method_5667() { return uuid; }
    public boolean method_5698(class_746 a) { return false; }
    public boolean method_5703(Predicate<Object> a) { return false; }
    public boolean method_5732() { return false; }
    public class_2350 method_5735() { return null; }
    public double method_5751() { return 0.0D; }
    public boolean method_5765() { return false; }
    public boolean method_5767() { return false; }
    public boolean method_5805() { return false; }
    public class_238 method_5829() { return null; }
    public class_243 method_5836(float a) { return null; }
    public void method_5838(int a) {}
    public class_1297 method_5854() { return null; }
    public boolean method_5863() { return false; }
    public class_1299 method_5864() { return null; }
    public class_1937 method_73183() { return field_6002; }
    public class_243 method_73189() { return null; }

    public static class class_5529 {
        public static Object field_26999;
    }
    // The type the client code reaches only through method_56072(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_55678 {
        public class_243 method_55678(Object a0, int a1, float a2) { return null; }
    }
}
