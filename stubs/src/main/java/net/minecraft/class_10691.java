// Stand-in for the game class net.minecraft.class_10691 (intermediary name), a thrown splash potion: a plain stand-in written from the client's
// uses of it. It is thrown as the game throws one (method_24919, method_7485) and flies as the game's thrown potion does, each tick moving by its
// velocity to the first of its world's blocks or entities in the way, where it collides (method_7488), then slowed by the drag (0.99) and pulled
// down by its gravity (0.05); its splash is the server's part.
package net.minecraft;

public class class_10691 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private class_1297 owner;
    public class_10691() {}
    public class_10691(class_1937 a0, double a1, double a2, double a3, class_1799 a4) {
        super(null, a0);
        method_33574(new class_243(a1, a2, a3));
        this.stack = a4;
    }
    // Thrown by an entity: at its eyes less 0.1, as the game's thrown entities are made.
    public class_10691(class_1937 a0, class_1309 a1, class_1799 a2) {
        this(a0, a1.method_23317(), a1.method_23318() + a1.method_5751() - 0.1, a1.method_23321(), a2);
        this.owner = a1;
    }
    protected void method_7488(class_239 a0) {}
    // Thrown from the shooter's rotation, the roll added to its pitch for the height, at the speed with the divergence given; it keeps the
    // shooter's velocity (but the vertical on the ground).
    public void method_24919(class_1297 a0, float a1, float a2, float a3, float a4, float a5) {
        double radians = Math.PI / 180.0;
        double x = -Math.sin(a2 * radians) * Math.cos(a1 * radians);
        double y = -Math.sin((a1 + a3) * radians);
        double z = Math.cos(a2 * radians) * Math.cos(a1 * radians);
        method_7485(x, y, z, a4, a5);
        class_243 shooter = a0.method_18798();
        method_18799(method_18798().method_1031(shooter.field_1352, a0.method_24828() ? 0.0 : shooter.field_1351, shooter.field_1350));
    }
    // The direction, spread by the divergence (a triangular spread of 0.0172275 a unit on each axis, from its world's random), at the speed; it
    // faces where it flies.
    public void method_7485(double a0, double a1, double a2, float a3, float a4) {
        class_5819 random = field_6002.method_8409();
        double spread = 0.0172275 * a4;
        class_243 velocity = new class_243(a0, a1, a2).method_1029()
                .method_1031(random.method_43385(0.0, spread), random.method_43385(0.0, spread), random.method_43385(0.0, spread)).method_1021(a3);
        method_18799(velocity);
        method_36456((float) (Math.atan2(velocity.field_1352, velocity.field_1350) * 180.0 / Math.PI));
        method_36457((float) (Math.atan2(velocity.field_1351, Math.sqrt(velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350)) * 180.0 / Math.PI));
    }
    public class_1297 method_24921() { return owner; }
    @Override
    public void method_5773() {
        class_243 from = method_73189();
        class_243 to = from.method_1019(method_18798());
        class_239 hit = field_6002.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        if (hit.method_17783() != class_239.class_240.field_1333) {
            to = hit.method_17784();
        }
        // An entity that can be hit (not its thrower) in the way before that: the nearest one whose box, grown by 0.3, the way passes through.
        class_238 way = new class_238(from.field_1352, from.field_1351, from.field_1350, to.field_1352, to.field_1351, to.field_1350).method_1009(1.0, 1.0, 1.0);
        double nearest = Double.MAX_VALUE;
        for (class_1297 entity : field_6002.method_8335(this, way)) {
            if (entity == owner || !entity.method_5863()) {
                continue;
            }
            java.util.Optional<class_243> at = entity.method_5829().method_1009(0.3, 0.3, 0.3).method_992(from, to);
            if (at.isPresent() && from.method_1025(at.get()) < nearest) {
                nearest = from.method_1025(at.get());
                hit = new class_3966(entity);
            }
        }
        if (hit instanceof class_3966) {
            to = hit.method_17784();
        }
        method_33574(to);
        if (hit.method_17783() != class_239.class_240.field_1333) {
            method_7488(hit);
        }
        method_18799(method_18798().method_1021(0.99).method_1031(0.0, -0.05, 0.0));
    }
    public class_1799 method_7495() { return stack; }
}
