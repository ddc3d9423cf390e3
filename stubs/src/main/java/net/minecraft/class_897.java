// Stand-in for the game class net.minecraft.class_897 (intermediary name), an entity's renderer: a plain stand-in
// written from the client's uses of it. It makes the entity's render state and fills it from the entity (the world
// renderer does so each world frame for each entity: whether its name is shown), and renders a state where the
// dispatcher has placed it, submitting its name tag where it has one; no game logic beyond that (it draws no model).
package net.minecraft;

public class class_897<T extends class_1297, U extends class_10017> {
    public class_897() {}
    public class_897(class_5617.class_5618 a) {}
    @SuppressWarnings("unchecked")
    public U method_55269() { return (U) new class_10017(); }
    public U method_62425(T entity, float tickDelta) {
        U state = method_55269();
        method_62354(entity, state, tickDelta);
        return state;
    }
    public void method_62354(T entity, U state, float tickDelta) {
        state.drawn = entity.method_5628();
        state.nameLabel = method_3921(entity, 0.0);
        state.nameTagAttachment = new class_243(0.0, entity.method_17682(), 0.0);
        state.displayName = entity.method_5477();
    }
    // Whether the entity's name is shown above it: any entity's but the player's own.
    protected boolean method_3921(T entity, double squaredDistanceToCamera) {
        return entity != class_310.method_1551().field_1724;
    }
    public void method_3936(U state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        state.rendered = true;
        if (state.nameLabel) {
            method_3926(state, matrices, queue, camera);
        }
    }
    // Submits the entity's name tag for drawing.
    protected void method_3926(U state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        state.nameTag = true;
        class_11768.laidOut = new java.util.ArrayList<>(); // the texts drawn on the name tag as it is submitted, for the host's state line
        try {
            queue.submitNameTag(matrices, state.nameTagAttachment, 0, state.displayName, true, 15728880, 0.0, camera);
            state.nameTagText = class_11768.laidOut.stream().map(text -> "\"" + text + "\"").collect(java.util.stream.Collectors.joining(" "));
        } finally {
            class_11768.laidOut = null;
        }
    }
}
