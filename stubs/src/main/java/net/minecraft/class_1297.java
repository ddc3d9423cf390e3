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
    public double field_6017; // the height it has fallen
    public double field_6036;
    // Each entity has its own id (unless the server gives it one) and UUID, and its type (none for the host's own).
    private static int lastId;
    private int id = ++lastId;
    private UUID uuid = UUID.randomUUID();
    private class_1299<?> type;
    public class_1297() {}
    public class_1297(class_1299 a0, class_1937 a1) { this.type = a0; this.field_6002 = a1; }
    // Its size: its type's (none without a type), its eyes at 0.85 of its height (the game's default).
    public float method_17681() { return type == null ? 0.0F : type.method_18386().comp_2185(); }
    public float method_17682() { return type == null ? 0.0F : type.method_18386().comp_2186(); }
    public boolean method_18276() { return false; }
    // Its velocity (getVelocity, setVelocity): still unless set.
    private class_243 velocity = new class_243();
    public class_243 method_18798() { return velocity; }
    public void method_18799(Object a) { velocity = (class_243) a; }
    // Its fire ticks, as the game's: how long it burns; negative, how long a fire must touch it before it burns (its
    // immunity after burning, method_5676). It burns for that many seconds (method_5639) unless it burns longer; an
    // extinguish (method_5646) puts them at 0; it is on fire (method_5809) while they are positive, unless immune to fire.
    private int field_5956;
    public int method_20802() { return field_5956; }
    public void method_20803(int a) { field_5956 = a; }
    public void method_5639(float a) { int ticks = class_3532.method_15375(a * 20.0F); if (field_5956 < ticks) method_20803(ticks); }
    public void method_5646() { method_20803(0); }
    public boolean method_5809() { return !method_5753() && field_5956 > 0; }
    public boolean method_5753() { return false; }
    public int method_5676() { return 1; }
    public boolean method_21751() { return false; }
    // Its position (x, y, z), as the host places it, apart from where the last tick left it (field_6014, field_6036,
    // field_5969), which its world copies from its position at each tick's start (method_22862).
    private class_243 pos = new class_243();
    public void method_22862() { field_6014 = method_23317(); field_6036 = method_23318(); field_5969 = method_23321(); }
    public double method_23317() { return pos.field_1352; }
    public double method_23318() { return pos.field_1351; }
    public double method_23321() { return pos.field_1350; }
    // The block it stands in.
    public class_2338 method_24515() { return class_2338.method_49638(pos); }
    // Whether it stands on the ground (the host's player does), and whether it passes through blocks (noClip).
    private boolean onGround;
    public boolean method_24828() { return onGround; }
    public void method_24830(boolean a) { onGround = a; }
    public boolean field_5960;
    // Its discard, as the game's: removed (discarded), it leaves its world's entities.
    public void method_31472() {
        method_31745(class_5529.field_26999);
        if (field_6002 != null) field_6002.entities.remove(this);
    }
    // Its tick: a plain entity's does nothing.
    public void method_5773() {}
    public boolean method_31481() { return removalReason != null; }
    public void method_33574(class_243 a) { pos = a; }
    // Where the entity looks: its yaw and pitch, which a turn of the mouse changes (pitch within -90..90).
    private float yaw;
    private float pitch;
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float a) { yaw = a; }
    public void method_36457(float a) { pitch = a; }
    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        method_36456(yaw + (float) cursorDeltaX * 0.15F);
        method_36457(Math.max(-90.0F, Math.min(90.0F, pitch + (float) cursorDeltaY * 0.15F)));
    }
    // Its name: its type's (by the type's translation key); one of no type has an empty name.
    public class_2561 method_5477() {
        class_1299<?> type = method_5864();
        return type != null && type.method_5882() != null ? class_2561.method_43471(type.method_5882()) : class_2561.method_43473();
    }
    // Its attachment points: its type's size's (its own width and height).
    public class_9066 method_56072() { return class_9066.method_55844(method_17681(), method_17682()); }
    public int method_5628() { return id; }
    // The damage event the server sends for this entity.
    public void method_48922(class_1282 a) {}
    // An entity status the server sends for this entity: none that a plain entity takes.
    public void method_5711(byte a) {}
    public boolean method_5655() { return false; }
    // Whether a damage can't hurt it: none while it is out of its world or invulnerable, as the game's.
    public boolean method_5679(class_3218 a0, class_1282 a1) { return method_31481() || method_5655(); }
    public void method_5762(double a0, double a1, double a2) {}
    public UUID method_5667() { return uuid; }
    public void method_5826(UUID a) { uuid = a; }
    // Why the entity was removed (null while it is in its world).
    private class_1297.class_5529 removalReason;
    public void method_31745(class_1297.class_5529 a) { removalReason = a; }
    public boolean method_5698(class_746 a) { return false; }
    public boolean method_5703(Predicate<Object> a) { return false; }
    public boolean method_5732() { return true; } // it can be attacked (the game's default)
    public class_2350 method_5735() { return null; }
    public float method_5751() { return method_17682() * 0.85F; }
    // Whether it is in lava, as the game's: a block its box (less 0.001 on each side) touches holds a fluid of the lava tag;
    // whether it touches water, swims, and whether its eyes are in a fluid of the tag: none here.
    public boolean method_5771() {
        class_238 box = method_5829().method_1011(0.001);
        for (int x = class_3532.method_15357(box.field_1323); x <= class_3532.method_15357(box.field_1320); x++) {
            for (int y = class_3532.method_15357(box.field_1322); y <= class_3532.method_15357(box.field_1325); y++) {
                for (int z = class_3532.method_15357(box.field_1321); z <= class_3532.method_15357(box.field_1324); z++) {
                    if (field_6002.method_8320(new class_2338(x, y, z)).method_26227().method_15767(class_3486.field_15518)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    public boolean method_5799() { return false; }
    public boolean method_5681() { return false; }
    public boolean method_5777(class_6862<class_3611> a) { return false; }
    // Whether it sneaks.
    public boolean method_5715() { return false; }
    public boolean method_5767() { return false; }
    public boolean method_5805() { return removalReason == null; } // alive while in its world
    // Its box: its width around its position, its height above.
    public class_238 method_5829() {
        double half = method_17681() / 2.0;
        return new class_238(method_23317() - half, method_23318(), method_23321() - half, method_23317() + half, method_23318() + method_17682(), method_23321() + half);
    }
    // The eyes: its standing eye height above its position.
    public class_243 method_5836(float a) { return new class_243(method_23317(), method_23318() + method_5751(), method_23321()); }
    // The look vector of its yaw and pitch (yaw 0 faces south, +z; pitch 90 straight down), the same between ticks.
    public class_243 method_5720() {
        double yaw = Math.toRadians(method_36454()), pitch = Math.toRadians(method_36455());
        return new class_243(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    public class_243 method_5828(float a) { return method_5720(); }
    // A ray from its eyes along its look, as far as given: the world's block it meets, or a miss at its end.
    public class_239 method_5745(double a0, float a1, boolean a2) {
        class_243 eyes = method_5836(a1);
        class_243 look = method_5828(a1);
        class_243 end = new class_243(eyes.field_1352 + look.field_1352 * a0, eyes.field_1351 + look.field_1351 * a0, eyes.field_1350 + look.field_1350 * a0);
        return field_6002.method_17742(new class_3959(eyes, end, class_3959.class_3960.field_17559, a2 ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, this));
    }
    public void method_5838(int a) { id = a; }
    // What it rides, and what rides it.
    private class_1297 vehicle;
    private final java.util.List<class_1297> passengers = new java.util.ArrayList<>();
    public boolean method_5765() { return vehicle != null; }
    public class_1297 method_5854() { return vehicle; }
    public java.util.List<class_1297> method_5685() { return passengers; }
    public boolean method_5873(class_1297 a0, boolean a1) {
        method_5848();
        vehicle = a0;
        a0.passengers.add(this);
        return true;
    }
    public void method_5848() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }
    public void method_5772() { java.util.List.copyOf(passengers).forEach(class_1297::method_5848); }
    // Whether an attack or the crosshair can hit it: a plain entity can't.
    public boolean method_5863() { return false; }
    public class_1299 method_5864() { return type; }
    public class_1937 method_73183() { return field_6002; }
    public class_243 method_73189() { return pos; }

    public static class class_5529 {
        public static final class_5529 field_26999 = new class_5529();
    }
}
