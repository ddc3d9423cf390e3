// Stand-in for the game class net.minecraft.class_761 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import org.joml.Matrix4f;
import org.joml.Vector4f;

public class class_761 {
    public void method_22710(class_9922 a0, class_9779 a1, boolean a2, class_4184 a3, Matrix4f a4, Matrix4f a5, Matrix4f a6, GpuBufferSlice a7, Vector4f a8, boolean a9) {}
    public static void method_22980(Object a0, Object a1, float a2, float a3, float a4, float a5, float a6, float a7, float a8, float a9, float a10, float a11) {}
    public static int method_23794(class_1920 a0, class_2338 a1) { return 0; }
    public int method_3246() { return 0; }
    public String method_3272() { return null; }
    public void method_3279() {}
    public String method_3289() { return null; }
    public void method_3292() {}
    public class_4604 method_62222() { return null; }
    // The world's entities as the world renderer draws them, here the client's own player: its renderer fills a render
    // state from the player (method_62354) and the player model is posed from that state (method_62110); nothing is
    // drawn.
    private class_1007 playerRenderer;
    private final class_591<class_10055> playerModel = new class_591<>();
    public void renderPlayer(float tickDelta) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }
        if (playerRenderer == null) {
            playerRenderer = new class_1007();
        }
        class_10055 state = new class_10055();
        playerRenderer.method_62354(player, state, tickDelta);
        playerModel.method_62110(state);
    }
}
