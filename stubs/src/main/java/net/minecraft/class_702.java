// Stand-in for the game class net.minecraft.class_702 (intermediary name), the particle manager: a plain stand-in written
// from the client's uses of it. An emitter it is given emits 16 particles of its kind at its entity each tick for its
// lifetime; a totem's are totem particles, which it counts and keeps the last of (it draws none); no game logic beyond that.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_702 {
    public int emitters;
    public int particles;
    public class_708 lastParticle;
    private final List<Object[]> active = new ArrayList<>();
    public void method_3051(class_1297 entity, class_2394 particle, int maxAge) {
        emitters++;
        active.add(new Object[] {entity, particle, new int[] {maxAge}});
    }
    // The manager's tick: each emitter's particles this tick, and those done are dropped.
    public void method_3057() {
        for (Object[] emitter : new ArrayList<>(active)) {
            class_1297 entity = (class_1297) emitter[0];
            for (int i = 0; i < 16; i++) {
                method_3056((class_2394) emitter[1], entity.method_23317(), entity.method_23318() + entity.method_17682() / 2, entity.method_23321(), 0.0, 0.0, 0.0);
            }
            if (--((int[]) emitter[2])[0] <= 0) {
                active.remove(emitter);
            }
        }
    }
    // A particle of the kind given, where it is and moving as given.
    public void method_3056(class_2394 particle, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        if (particle == class_634.TOTEM_PARTICLE) {
            lastParticle = new class_734((class_638) class_310.method_1551().field_1687, x, y, z, velocityX, velocityY, velocityZ, new class_4002());
            particles++;
        }
    }
    public String method_3052() { return "P: " + emitters; }
}
