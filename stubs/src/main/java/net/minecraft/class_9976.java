// Stand-in for the game class net.minecraft.class_9976 (intermediary name), the weather's render: a plain stand-in
// written from the client's uses of it. Each world frame it takes how much it rains from the world into the weather's
// render state, and draws the rain in its colour where it rains; it spawns no particles and plays no sound (the
// client world's rain is read for them, as the game does); no game logic beyond that.
package net.minecraft;

public class class_9976 {
    // The colour the last frame drew the rain in.
    public int color;
    public void method_62315(class_1937 world, int ticks, float tickDelta, class_243 cameraPos, class_12077 state) {
        state.intensity = world.method_8430(tickDelta);
    }
    public void method_62319(class_638 world, class_4184 camera, int ticks) {
        float rain = world.method_8430(1.0F);
    }
    public void method_62318(class_12077 state) {
        color = state.intensity > 0.0F ? class_9848.method_61317(state.intensity) : 0;
    }
}
