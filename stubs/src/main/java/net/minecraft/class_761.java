// Stand-in for the game class net.minecraft.class_761 (intermediary name), the world renderer: a plain stand-in written
// from the client's uses of it. Its render builds the frame's graph as the game orders it (the frustum, the main pass,
// the clouds' option read while the graph is built), has the debug renderer render and runs the graph: the main pass sets up the terrain, pushes the
// entities' renders and draws the models they submitted, submits the block entities and draws the outline of the block aimed at; no game logic beyond that.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import org.joml.Matrix4f;
import org.joml.Vector4f;

public class class_761 {
    private final class_310 field_4088;
    private final class_4599 field_20951 = new class_4599();
    private final class_9960 field_53081 = new class_9960();
    public final class_11658 field_61737 = new class_11658();
    private final class_9976 field_53078 = new class_9976();
    // The sky's render, which draws the sun, moon and stars in the frame's sky pass.
    public final class_9975 sky = new class_9975();
    private final class_11683 modelRenderer = new class_11683();
    // What the last world frame's weather used.
    public final class_12077 weatherState = new class_12077();
    private class_638 field_4085;
    public class_761() { this(class_310.method_1551()); }
    public class_761(class_310 client) { this.field_4088 = client; }
    // The view area of the world's chunk sections (made for the options' view distance when a world is set), and the
    // sections the last frame found visible (none: the stand-in builds no chunks).
    private class_769 field_4112;
    private final it.unimi.dsi.fastutil.objects.ObjectArrayList<Object> field_45616 = new it.unimi.dsi.fastutil.objects.ObjectArrayList<>();
    public void method_3244(class_638 world) {
        this.field_4085 = world;
        this.field_4112 = world == null ? null : new class_769(field_4088.field_1690.method_38521());
    }
    public void method_22710(class_9922 a0, class_9779 a1, boolean a2, class_4184 a3, Matrix4f a4, Matrix4f a5, Matrix4f a6, GpuBufferSlice a7, Vector4f a8, boolean a9) {
        class_3695 profiler = new class_3695();
        if (field_4085 != null) {
            field_53078.method_62315(field_4085, 0, a1.method_60637(false), a3.method_19326(), weatherState);
            field_53078.method_62319(field_4085, a3, 0);
        }
        class_4604 frustum = method_32133(a4, a6, a3.method_19326());
        field_61737.field_63082.field_63078 = a3.method_19326();
        field_61737.field_63083 = a2 ? blockOutline(a3) : null;
        outlineDrawn = null;
        field_4088.method_1561().field_4686 = a3;
        method_72917(a3, frustum, a1, field_61737);
        profiler.method_15396("setupFrameGraph");
        class_9909 frameGraphBuilder = new class_9909();
        method_62202(frameGraphBuilder, frustum, a4, a7, a2, field_61737, a1, profiler);
        class_4063 clouds = field_4088.field_1690.method_1632();
        if (field_4085 != null) {
            // The sun, moon and stars turn with the time of day (a day of 24000 ticks a turn) and fade as it rains.
            float angle = (field_4085.method_8532() % 24000L) / 24000.0F * 360.0F;
            float rainBrightness = 1.0F - field_4085.method_8430(a1.method_60637(false));
            frameGraphBuilder.method_61911("sky").method_61929(() -> sky.method_62307(new class_4587(), angle, angle, angle, new class_12131(), rainBrightness, rainBrightness));
        }
        frameGraphBuilder.method_61911("weather").method_61929(() -> field_53078.method_62318(weatherState));
        class_243 cameraPos = a3.method_19326();
        field_4088.field_1709.method_23099(frustum, cameraPos.field_1352, cameraPos.field_1351, cameraPos.field_1350, a1.method_60637(false));
        frameGraphBuilder.run();
        profiler.method_15407();
    }
    // The frustum the frame culls with: the view's (its position matrix and culling projection), placed at the camera.
    private class_4604 method_32133(Matrix4f positionMatrix, Matrix4f projectionMatrix, class_243 cameraPos) {
        class_4604 frustum = new class_4604(positionMatrix, projectionMatrix);
        frustum.method_23088(cameraPos.field_1352, cameraPos.field_1351, cameraPos.field_1350);
        return frustum;
    }
    // The main pass: its work runs when the frame's graph runs.
    private void method_62202(class_9909 frameGraphBuilder, class_4604 frustum, Matrix4f positionMatrix, GpuBufferSlice fogBuffer, boolean renderBlockOutline, class_11658 state, class_9779 tickCounter, class_3695 profiler) {
        frameGraphBuilder.method_61911("main").method_61929(() -> method_62214(state, profiler, renderBlockOutline));
    }
    private void method_62214(class_11658 state, class_3695 profiler, boolean renderBlockOutline) {
        profiler.method_15396("terrain");
        profiler.method_15407();
        class_4587 matrices = new class_4587();
        profiler.method_15396("entities");
        class_11659 queue = new class_11659();
        method_72916(matrices, state, queue);
        for (class_11661.class_11670<?> model : queue.models) { // the models the entities submitted, drawn
            modelRenderer.method_73000(model);
        }
        profiler.method_15407();
        profiler.method_15396("submitBlockEntities");
        profiler.method_15407();
        method_62210(field_20951.method_23000(), matrices, false, state);
    }
    // Each entity of the world gets its render state for the frame.
    private void method_72917(class_4184 camera, class_4604 frustum, class_9779 tickCounter, class_11658 state) {
        state.field_61735.clear();
        if (field_4085 != null) {
            for (class_1297 entity : field_4085.method_18112()) {
                state.field_61735.add(method_72914(entity, tickCounter.method_60637(false)));
            }
        }
    }
    private class_10017 method_72914(class_1297 entity, float tickDelta) {
        return field_4088.method_1561().method_3953(entity).method_62425(entity, tickDelta);
    }
    // Each entity's render, where it is relative to the camera.
    public void method_72916(class_4587 matrices, class_11658 state, class_11659 queue) {
        class_243 camera = state.field_63082.field_63078;
        for (class_10017 entityState : state.field_61735) {
            field_4088.method_1561().method_72976(entityState, state.field_63082, -camera.field_1352, -camera.field_1351, -camera.field_1350, matrices, queue);
        }
    }
    // The outline of the block the crosshair aims at (none while it aims at no block): the block's outline shape, drawn in
    // the opaque pass (no block here is translucent), not in high contrast.
    private class_12074 blockOutline(class_4184 camera) {
        if (field_4088.field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332) {
            class_2680 block = field_4085.method_8320(hit.method_17777());
            if (!block.method_26215()) {
                return new class_12074(hit.method_17777(), false, false, block.method_26172(field_4085, hit.method_17777(), class_3726.method_16195(camera.method_19331())));
            }
        }
        return null;
    }
    // The outline of the block aimed at, seen from the camera's place, in the pass it belongs to.
    public void method_62210(class_4597.class_4598 immediate, class_4587 matrices, boolean translucent, class_11658 state) {
        class_12074 outline = state.field_63083;
        if (outline == null || outline.translucent != translucent) {
            return;
        }
        class_243 cameraPos = state.field_63082.field_63078;
        method_22712(matrices, immediate.method_73477(null), cameraPos.field_1352, cameraPos.field_1351, cameraPos.field_1350, outline, 0x66000000, 1.0F);
    }
    // Draws the outline's shape where its block is from the camera: the stand-in keeps the outline the last frame drew.
    public class_12074 outlineDrawn;
    private void method_22712(class_4587 matrices, class_4588 lines, double x, double y, double z, class_12074 outline, int color, float width) {
        outlineDrawn = outline;
    }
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
    public final class_591<class_10055> playerModel = new class_591<>(null, false); // with its head, body, arms and legs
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
    // Draws the entity outlines' framebuffer over the main one after the world's render; the stand-in draws no outlines.
    public void method_3254() {}
}
