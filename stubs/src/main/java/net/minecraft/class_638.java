// Stand-in for the game class net.minecraft.class_638 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;

public class class_638 extends class_1937 {
    // The world's time, which its tick advances (the time of day only while the daylight cycle runs, field_54500).
    private final class_5271 properties = new class_5271();
    private boolean field_54500 = true;
    public long method_8532() { return properties.method_217(); }
    public long worldTime() { return properties.method_188(); }
    public long method_8510() { return properties.method_188(); }
    // The time the server sends: the world's time and time of day, and whether the day runs on.
    public void serverTime(long time, long timeOfDay, boolean tickDayTime) {
        properties.method_177(time);
        properties.method_165(timeOfDay);
        field_54500 = tickDayTime;
    }
    // The entities in the world: its players and the others.
    public Iterable<class_1297> method_18112() { return java.util.stream.Stream.concat(method_18456().stream(), entities.stream()).toList(); }
    public void method_8441(java.util.function.BooleanSupplier shouldKeepTicking) {
        method_29090();
        for (class_1657 player : method_18456()) { // the players' states tick (the client's players': class_742)
            if (player instanceof class_742 clientPlayer) {
                clientPlayer.method_74192().method_74198(clientPlayer.method_73189(), clientPlayer.method_18798());
            }
            player.method_22862(); // each entity's tick starts from where the last left it, a tick older
            player.field_6012++;
            player.method_5773(); // and the players tick
        }
        for (class_1297 entity : List.copyOf(entities)) { // the other entities tick (one may leave the world)
            entity.method_22862();
            entity.field_6012++;
            entity.method_5773();
        }
    }
    // The display tick of blocks around the place given (the player's, each client tick), as the game's: 667 times a block at
    // random within 16 blocks and one within 32, by the world's random, each by its block's display tick (class_2248.method_9496)
    // with a random of the tick's own.
    public void method_2941(int x, int y, int z) {
        class_5819 random = class_5819.method_43047();
        for (int i = 0; i < 667; i++) {
            for (int radius : new int[] {16, 32}) {
                class_5819 at = method_8409();
                class_2338 pos = new class_2338(x + at.method_43048(radius) - at.method_43048(radius), y + at.method_43048(radius) - at.method_43048(radius),
                        z + at.method_43048(radius) - at.method_43048(radius));
                class_2680 state = method_8320(pos);
                state.method_26204().method_9496(state, this, pos, random);
            }
        }
    }
    // A sound played in the client world, as the game's: the sound manager plays it there (the game delays a far one that
    // travels with distance; none here).
    @Override
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        class_310.method_1551().method_1483().method_4873(new class_1109(sound, category, volume, pitch, null, x, y, z));
    }
    private void method_29090() {
        properties.method_177(properties.method_188() + 1L);
        if (field_54500) {
            properties.method_165(properties.method_217() + 1L);
        }
    }
    // A client world.
    public boolean method_8608() { return true; }
    public static class_638 field_61021;
    public class_2791 method_22350(class_2338 a) { return new class_2791(this, new class_1923(a)); } // the chunk a block is in
    // Whether the block is within the world's build height.
    public boolean method_24794(class_2338 a) { return a.method_10264() >= method_31607() && a.method_10264() <= method_31600(); }
    public String method_31419() { return null; }
    public void method_43128(Object a0, Object a1, Object a2, Object a3, Object a4, class_3419 a5, float a6, Object a7) {}
    public void method_45446(class_2338 a0, Object a1, class_3419 a2, float a3, float a4, boolean a5) {}
    // Its environment attributes (an overworld's).
    private final class_638.HolderOf_method_75697 attributes = new class_638.HolderOf_method_75697();
    public class_638.HolderOf_method_75697 method_75728() { return attributes; }
    public void method_8444(Object a0, int a1, Object a2, Object a3) {}
    // Its dimension type: an overworld's (no ceiling).
    private final class_638.HolderOf_comp_643 dimensionType = new class_638.HolderOf_comp_643();
    public class_638.HolderOf_comp_643 method_8597() { return dimensionType; }

    // The other entities loaded in the world (the world's list; the host adds those it spawns); an entity is found by its
    // id among them and the players. A player added joins the players.
    public void method_53875(class_1297 a) {
        if (a instanceof class_1657 player) {
            method_18456().add(player);
        } else {
            entities.add(a);
        }
    }
    // The dropped items whose boxes meet the box.
    @Override
    public List<class_1542> method_18467(Class<class_1542> a0, class_238 a1) {
        return entities.stream().filter(a0::isInstance).map(a0::cast).filter(item -> item.method_5829().method_994(a1)).toList();
    }
    // An entity removed by its id: it is marked removed for the reason given and leaves the world.
    public void method_2945(int id, class_1297.class_5529 reason) {
        class_1297 entity = method_8469(id);
        if (entity != null) {
            entity.method_31745(reason);
            method_18456().remove(entity);
            entities.remove(entity);
        }
    }
    @Override
    public class_1297 method_8469(Object a) {
        for (List<? extends class_1297> list : List.of(method_18456(), entities)) {
            for (class_1297 entity : list) {
                if (a instanceof Integer id && entity.method_5628() == id) {
                    return entity;
                }
            }
        }
        return null;
    }

    public static class class_5271 {
        private long field_24438;
        private long field_24439;
        public long method_188() { return field_24438; }
        public long method_217() { return field_24439; }
        public void method_177(long time) { field_24438 = time; }
        public void method_165(long dayTime) { field_24439 = dayTime; }
    }
    // The type the client code reaches only through method_8597(), never by name: a stand-in with what it calls.
    public static class HolderOf_comp_643 {
        public boolean comp_643() { return false; }
    }
    // The type the client code reaches only through method_75728(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_75697 {
        // An attribute's value at a block: an overworld's, its default (the respawn anchor works nowhere: false).
        public Object method_75697(Object a0, class_2338 a1) { return a0 == class_12206.field_63757 ? Boolean.FALSE : null; }
    }
}
