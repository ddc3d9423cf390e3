// Stand-in for the game class net.minecraft.class_1937 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;
import java.util.UUID;

public class class_1937 extends class_1920 {
    public static class_5321<class_1937> field_25181;
    public Object field_3727;
    // A ray through the world's blocks, block by block from its start: it hits the first with an outline (not air, not a
    // fluid, which the game's ray takes only when asked), on the side it enters that block by, or misses at its end.
    public class_239 method_17742(Object a) {
        class_3959 ray = (class_3959) a;
        class_243 start = ray.method_17750();
        double[] from = {start.field_1352, start.field_1351, start.field_1350};
        double[] delta = {ray.method_17747().field_1352 - from[0], ray.method_17747().field_1351 - from[1], ray.method_17747().field_1350 - from[2]};
        int[] block = new int[3];
        double[] next = new double[3];
        for (int i = 0; i < 3; i++) { // where (0 to 1 along the ray) it first crosses a block's side on each axis
            block[i] = class_3532.method_15357(from[i]);
            next[i] = delta[i] == 0 ? Double.POSITIVE_INFINITY : (delta[i] > 0 ? block[i] + 1 - from[i] : from[i] - block[i]) / Math.abs(delta[i]);
        }
        class_2350[][] sides = {{class_2350.field_11039, class_2350.field_11034}, {class_2350.field_11033, class_2350.field_11036}, {class_2350.field_11043, class_2350.field_11035}};
        class_2350 side = null;
        for (double t = 0; t <= 1; ) {
            class_2338 pos = new class_2338(block[0], block[1], block[2]);
            if (!method_8320(pos).method_26172(this, pos, null).method_1090().isEmpty()) {
                return new class_3965(new class_243(from[0] + delta[0] * t, from[1] + delta[1] * t, from[2] + delta[2] * t), side, pos, side == null);
            }
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[axis];
            next[axis] += 1 / Math.abs(delta[axis]);
            block[axis] += delta[axis] > 0 ? 1 : -1;
            side = sides[axis][delta[axis] > 0 ? 0 : 1];
        }
        return class_3965.method_17778(ray.method_17747(), null, null);
    }
    public int method_18120() { return 0; }
    // The players in the world (the host puts the joining player in).
    private final List<class_1657> players = new java.util.ArrayList<>();
    public List<class_1657> method_18456() { return players; }
    public List<class_1542> method_18467(Class<class_1542> a0, class_238 a1) { return null; }
    // The entities of the type whose boxes meet the box and which the predicate takes.
    public <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> a0, class_238 a1, java.util.function.Predicate<? super T> a2) {
        return method_8335(null, a1).stream().map(a0::method_31796).filter(entity -> entity != null && a2.test(entity)).toList();
    }
    public class_1657 method_18470(UUID a) { return null; }
    public boolean method_22340(class_2338 a) { return false; }
    // A plain world's biome, everywhere: plains.
    public class_6880<class_1959> method_23753(class_2338 a) { return new class_6880<>(new class_5321<>(class_2960.method_60656("plains")), new class_1959()); }
    // The world's dimension key: a plain world is the overworld.
    public class_5321<class_1937> method_27983() { return new class_5321<>(class_2960.method_60656("overworld")); }
    public class_1937.HolderOf_method_152 method_28104() { return levelProperties; } // its properties, as method_8401's
    // Its chunks (every chunk is loaded: the world's ground has no end).
    private final class_1937.HolderOf_method_12130 chunks = new class_1937.HolderOf_method_12130();
    public class_1937.HolderOf_method_12130 method_2935() { return chunks; }
    public void method_2945(Object a0, Object a1) {}
    // A block set: the world holds it in place of the ground's.
    public boolean method_30092(class_2338 a0, class_2680 a1, int a2, int a3) { blocksSet.put(a0.method_10062(), a1); return true; }
    public float method_30272() { return 0.0F; }
    // Its top and bottom block heights, an overworld's (see below).
    public int method_31600() { return 319; }
    public int method_31607() { return -64; }
    // The world's height, an overworld's: 24 sections of 16 blocks from section -4 (y -64 to 319).
    public int method_32890() { return 24; }
    public int method_32891() { return -4; }
    // The other entities in the world (the host adds its entity); the players are listed with method_18456.
    protected final List<class_1297> entities = new java.util.ArrayList<>();
    public void method_53875(class_1297 a) { entities.add(a); }
    public class_8921 method_54719() { return null; }
    public long method_75260() { return 0L; }
    // The light at a block: the sky's, full where the sky is seen (above the ground, y 64 up, as the world's blocks are);
    // the blocks' none (no block gives light).
    public int method_8314(class_1944 a0, class_2338 a1) { return a0 == class_1944.field_9284 && a1.method_10264() >= 64 ? 15 : 0; }
    public class_3610 method_8316(class_2338 a) { return method_8320(a).method_26227(); } // the fluid at a block: its state's
    // The world's blocks: a flat world's ground, stone below y 64, and air above it, but for the blocks set since.
    private final java.util.Map<class_2338, class_2680> blocksSet = new java.util.LinkedHashMap<>();
    public java.util.Map<class_2338, class_2680> blocksSet() { return blocksSet; }
    public class_2680 method_8320(class_2338 a) {
        class_2680 set = blocksSet.get(a);
        return set != null ? set : (a.method_10264() < 64 ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }
    // The entities but the given one whose boxes meet the box.
    public List<class_1297> method_8335(Object a0, class_238 a1) {
        return java.util.stream.Stream.concat(players.stream(), entities.stream())
                .filter(entity -> entity != a0 && entity.method_5829().method_994(a1)).toList();
    }
    // The entities but the given one whose boxes meet the box and which the predicate takes.
    public List<class_1297> method_8333(class_1297 a0, class_238 a1, java.util.function.Predicate<? super class_1297> a2) {
        return method_8335(a0, a1).stream().filter(a2).toList();
    }
    // Every chunk is loaded (the world's ground has no end).
    public boolean method_8393(int a0, int a1) { return true; }
    // The world's properties (not hardcore).
    private final class_1937.HolderOf_method_152 levelProperties = new class_1937.HolderOf_method_152();
    public class_1937.HolderOf_method_152 method_8401() { return levelProperties; }
    public void method_8406(class_2394 a0, double a1, double a2, double a3, double a4, double a5, double a6) {}
    public class_1267 method_8407() { return null; }
    private final class_5819 random = class_5819.method_43047(); // as the game's world's, seeded anew
    public class_5819 method_8409() { return random; }
    private final class_269 scoreboard = new class_269();
    public class_269 method_8428() { return scoreboard; }
    public class_1297 method_8469(Object a) { return null; }
    public void method_8486(double a0, double a1, double a2, class_3414 a3, class_3419 a4, float a5, float a6, boolean a7) {}
    // A sound played at a place for all but the entity given, as its sound event's entry (which a world's players hear; none here).
    public void method_43128(class_1297 a0, double a1, double a2, double a3, class_3414 a4, class_3419 a5, float a6, float a7) {
        method_60511(a0, a1, a2, a3, class_6880.method_40223(a4), a5, a6, a7);
    }
    public void method_60511(class_1297 a0, double a1, double a2, double a3, class_6880<class_3414> a4, class_3419 a5, float a6, float a7) {}
    public class_2818 method_8497(int a0, int a1) { return new class_2818(); }
    public void method_8525(class_638 a) {}
    public long method_8532() { return 0L; }
    public long method_8510() { return 0L; } // its time (ticks since it began)
    // How much it rains (0 to 1), between the last tick's and this one's.
    public float field_9236;
    public float field_9235;
    public float method_8430(float delta) { return class_3532.method_16439(delta, field_9236, field_9235); }
    public boolean method_8587(class_746 a0, class_238 a1) { return false; }
    public int method_8594() { return 0; }
    public boolean method_8608() { return false; }

    public static class class_7867 {
    }
    // The type the client code reaches only through method_8401(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_152 {
        public boolean method_152() { return false; }
    }
    // The type the client code reaches only through method_2935(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_12130 {
        public class_1937.HolderOf_method_22363 method_12130() { return null; }
        public Object method_2857(int a0, int a1, class_2806 a2, boolean a3) { return new class_2818(); }
    }
    // The type the client code reaches only through method_12130(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_22363 {
        public int method_22363(class_2338 a0, int a1) { return 0; }
    }
}
