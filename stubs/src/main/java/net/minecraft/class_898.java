// Stand-in for the game class net.minecraft.class_898 (intermediary name), the entities' render dispatcher: a plain
// stand-in written from the client's uses of it. It knows a renderer for dropped items, one for primed TNT, one for
// players, one for the other living entities and one for every other entity (made when first asked for, as the game makes them once its resources are loaded), and renders a state where it is, relative to the camera, through its renderer; with the
// hitboxes shown it hands each rendered entity to the hitbox renderer; no game logic beyond that.
package net.minecraft;

public class class_898 {
    public class_4184 field_4686;
    private class_897<class_1297, class_10017> entities;
    private class_916 items;
    private class_956 tnt;
    private class_12155 hitboxes;
    // Living entities' renderer, and players'.
    private class_922<class_1309, class_10042, class_583<class_10042>> living;
    private class_1007 players;
    // Whether the hitboxes are shown (the debug key's toggle; off).
    private boolean field_4681;
    public double method_23168(class_1541 a) { return 0.0D; }
    public int method_23839(class_1541 a0, float a1) { return 0; }
    public Object method_24197() { return null; }
    // The reload of its resources (the game's, at the start): the entities' renderers made from their factories, with the
    // context that holds the models.
    public void method_14491(class_3300 manager) {
        entities = null;
        class_5619.method_32176(new class_5617.class_5618());
    }
    private void makeRenderers() {
        if (entities == null) {
            entities = new class_897<>();
            items = new class_916();
            tnt = new class_956();
            hitboxes = new class_12155();
            living = new class_922<>();
            players = new class_1007();
        }
    }
    @SuppressWarnings("unchecked")
    public class_897<class_1297, ?> method_3953(class_1297 a) {
        makeRenderers();
        return (class_897<class_1297, ?>) (class_897<?, ?>) (a instanceof class_1542 ? items : a instanceof class_1541 ? tnt : a instanceof class_742 ? players : a instanceof class_1309 ? living : entities);
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void method_72976(class_10017 state, class_12075 camera, double x, double y, double z, class_4587 matrices, class_11659 queue) {
        makeRenderers();
        class_897 renderer = state instanceof class_10039 ? items : state instanceof class_10075 ? tnt : state instanceof class_10055 ? players : state instanceof class_10042 ? living : entities;
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        renderer.method_3936(state, matrices, queue, camera);
        matrices.method_22909();
        if (field_4681) {
            hitboxes.method_23109(state);
        }
    }
}
