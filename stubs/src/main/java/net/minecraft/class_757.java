// Stand-in for the game class net.minecraft.class_757 (intermediary name), the game renderer: a plain stand-in written
// from the client's uses of it; its render draws a frame as the game orders it: the world while one is loaded (its
// world renderer's render), then the GUI in a context made for the frame: the HUD while a world is loaded, then the
// current screen (background, then widgets) at the mouse's place, the toasts, then the GUI renderer's draw and its end of frame;
// no game logic beyond that.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

public class class_757 {
    private final class_310 field_4015;
    private final class_4184 field_18765 = new class_4184();
    private final class_765 field_4028 = new class_765();
    private final class_758 field_60793 = new class_758();
    private final class_308 diffuseLighting = new class_308();
    // The FOV multiplier of the last two ticks, and the GPU buffer of the world's projection.
    private float field_3999 = 1.0F;
    private float field_4019 = 1.0F;
    public class_757() { this(class_310.method_1551()); }
    public class_757(class_310 client) { this.field_4015 = client; }
    private final class_11246 guiState = new class_11246();
    private final class_11228 guiRenderer = new class_11228(guiState, null, null, null, java.util.List.of());
    public void method_3192(class_9779 tickCounter, boolean tick) {
        class_310 client = class_310.method_1551();
        if (tick && client.field_1687 != null) {
            method_3188(tickCounter);
            client.field_1769.method_3254();
        }
        class_1041 window = client.method_22683();
        int mouseX = (int) (client.field_1729.method_1603() * window.method_4486() / window.method_4480());
        int mouseY = (int) (client.field_1729.method_1604() * window.method_4502() / window.method_4507());
        class_332 context = new class_332(client, guiState, mouseX, mouseY);
        if (client.field_1687 != null) {
            client.field_1705.method_1753(context, tickCounter);
        }
        class_437 screen = client.field_1755;
        int drawn = context.texts.size();
        if (screen != null) {
            float delta = tickCounter.method_60637(false);
            screen.method_47413(context, mouseX, mouseY, delta);
        }
        screenTexts = java.util.List.copyOf(context.texts.subList(drawn, context.texts.size()));
        if (client.method_18506() != null) {
            client.method_18506().method_25394(context, mouseX, mouseY, tickCounter.method_60637(false)); // the overlay over the screen
        }
        client.method_1566().updated = 0;
        client.method_1566().method_1996(context);
        guiRenderer.method_70890(null);
        guiRenderer.method_70879();
    }
    // The world's render, as the game orders it: the light texture's update, the camera set up at its entity, the FOV
    // and the projection it gives, the lights, the fog, then the world renderer's render (with the camera's rotation as
    // its position matrix), then the hand's, then the overlays over the view.
    public void method_3188(class_9779 tickCounter) {
        float tickDelta = tickCounter.method_60637(true);
        class_310 client = field_4015;
        field_4028.method_3313(tickDelta);
        class_1297 entity = client.method_1560() != null ? client.method_1560() : client.field_1724;
        class_5498 perspective = client.field_1690.method_31044();
        field_18765.method_19321(client.field_1687, entity, !perspective.method_31034(), perspective.method_31035(), tickDelta);
        float fov = method_3196(field_18765, tickDelta, true);
        this.fov = fov;
        class_4587 matrices = new class_4587();
        method_3198(matrices, tickDelta);
        bobbing = client.field_1690.method_42448().method_41753();
        if (bobbing) {
            method_3186(matrices, tickDelta);
        }
        class_1041 window = client.method_22683();
        Matrix4f projection = new Matrix4f().perspective(fov * ((float) Math.PI / 180F), (float) window.method_4489() / window.method_4506(), 0.05F, client.field_1690.method_38521() * 16 * 4F);
        RenderSystem.setProjectionMatrix(field_60105.method_71123(projection), class_10366.field_54954);
        diffuseLighting.method_71034(class_308.class_11274.field_60026);
        Vector4f fogColor = field_60793.method_3211(field_18765, client.field_1690.method_38521(), false, tickCounter, 0.0F, client.field_1687);
        GpuBufferSlice fog = field_60793.fogBuffer();
        RenderSystem.setShaderFog(fog);
        class_761 worldRenderer = client.field_1769;
        if (worldRenderer != null) {
            Matrix4f rotation = new Matrix4f().rotation(field_18765.method_23767().conjugate(new Quaternionf())); // the view turned as the camera looks
            worldRenderer.method_22710(null, tickCounter, method_3202(), field_18765, rotation, projection, projection, fog, fogColor, true);
            worldRenderer.renderPlayer(tickCounter.method_60637(false));
        }
        renderHand(tickDelta);
        overlayRenderer.method_23067(false, tickDelta, new class_11659());
    }
    // The hand's render after the world's, in its own view (the hurt tilt and bobbing): in a first-person view with the HUD
    // shown, the first-person item renderer renders the held items (lit fully).
    private final class_759 heldItemRenderer = new class_759();
    public class_759 heldItemRenderer() { return heldItemRenderer; }
    private void renderHand(float tickDelta) {
        class_4587 matrices = new class_4587();
        method_3198(matrices, tickDelta);
        if (field_4015.field_1690.method_42448().method_41753()) {
            method_3186(matrices, tickDelta);
        }
        if (field_4015.field_1690.method_31044().method_31034() && !field_4015.field_1690.field_1842) {
            heldItemRenderer.method_22976(tickDelta, matrices, new class_11659(), field_4015.field_1724, 15728880);
        }
    }
    // The texts the last frame's screen drew (the host's screen line reads them).
    public java.util.List<String> screenTexts = java.util.List.of();
    // What the last world frame used (the host's state line reads them): its FOV, whether the view bobbed, and the fog renderer.
    public float fov;
    public boolean bobbing;
    public class_758 fogRenderer() { return field_60793; }
    // The FOV the camera sees with: the option's, times the multiplier between the last two ticks.
    public float method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        float fov = 70.0F;
        if (changingFov) {
            fov = field_4015.field_1690.method_41808().method_41753();
            fov *= class_3532.method_16439(tickDelta, field_3999, field_4019);
        }
        return fov;
    }
    // The view's tilt while the player is dying or hurt, turned about where it looks.
    private void method_3198(class_4587 matrices, float tickDelta) {
        if (field_4015.field_1724 instanceof class_1309 living) {
            if (living.field_6213 > 0) {
                matrices.method_22907(class_7833.field_40718.rotationDegrees(living.field_6213 + tickDelta));
            }
            float hurt = living.field_6235 - tickDelta;
            if (hurt < 0.0F) {
                return;
            }
            float yaw = living.method_36454();
            matrices.method_22907(class_7833.field_40716.rotationDegrees(-yaw));
            matrices.method_22907(class_7833.field_40718.rotationDegrees(-hurt));
            matrices.method_22907(class_7833.field_40716.rotationDegrees(yaw));
        }
    }
    // The view's bobbing as the player walks (the host's player does not walk).
    private void method_3186(class_4587 matrices, float tickDelta) {}
    // Whether the outline of the block aimed at is drawn: with the HUD shown, at a block.
    public boolean method_3202() {
        return !field_4015.field_1690.field_1842 && field_4015.field_1765 != null && field_4015.field_1765.method_17783() == class_239.class_240.field_1332;
    }
    // The crosshair's target: the nearest entity that can be hit (method_5863) whose box the camera entity's ray meets
    // within the player's entity reach, before the block it meets within the player's reach; else that block, else the
    // entity aimed at (the host's world aims at its entity ahead), else the ray's miss.
    public class_1297 aimed;
    public void method_3190(float tickDelta) {
        class_1297 camera = field_4015.method_1560();
        if (camera != null && field_4015.field_1687 != null && field_4015.field_1724 != null) {
            class_239 hit = camera.method_5745(field_4015.field_1724.method_55754(), tickDelta, false);
            class_243 eyes = camera.method_5836(tickDelta);
            double reach = field_4015.field_1724.method_55755();
            double nearest = hit.method_17783() == class_239.class_240.field_1333 ? reach * reach : Math.min(reach * reach, hit.method_17784().method_1025(eyes));
            class_243 end = eyes.method_1019(camera.method_5828(tickDelta).method_1021(reach));
            class_1297 traced = null;
            for (class_1297 entity : field_4015.field_1687.method_18112()) {
                var at = entity != camera && entity.method_5863() ? entity.method_5829().method_992(eyes, end) : java.util.Optional.<class_243>empty();
                if (at.isPresent() && at.get().method_1025(eyes) < nearest) {
                    nearest = at.get().method_1025(eyes);
                    traced = entity;
                }
            }
            class_1297 target = traced != null ? traced : hit.method_17783() == class_239.class_240.field_1333 ? aimed : null;
            field_4015.field_1765 = target != null ? new class_3966(target) : hit;
            field_4015.field_1692 = target;
        }
    }
    // The game renderer's tick: the FOV multiplier from the player's.
    public void method_3182() {
        method_3199();
        overlayRenderer.method_70937();
        field_18765.method_19317();
    }
    private void method_3199() {
        field_3999 = field_4019;
        if (field_4015.field_1724 != null) {
            field_4019 = field_4015.field_1724.method_3118(field_4015.field_1690.method_31044().method_31034(), field_4015.field_1690.method_42454().method_41753().floatValue());
        }
    }
    public class_4599 field_20948;
    public class_11286 field_60105 = new class_11286("3d projection matrix UBO");
    public class_4184 method_19418() { return field_18765; }
    public class_765 method_22974() { return field_4028; }
    public void method_3167(Object a) {}
    // The overlays over the view, which show an item floating up (a totem's use) for 40 ticks.
    private final class_4603 overlayRenderer = new class_4603();
    public class_4603 overlayRenderer() { return overlayRenderer; }
    public void method_3189(class_1799 stack) {
        overlayRenderer.field_59972 = stack;
        overlayRenderer.field_59973 = 40;
    }
    public void method_3169(int a0, int a1) {}
    // The post processor set for the view (the game's for a spectated entity), by its id; the stand-in runs none.
    private class_2960 field_53898;
    public void method_62904(class_2960 id) { field_53898 = id; }
    public class_2960 method_62906() { return field_53898; }
    // The pool the frame graph's resources come from.
    private final class_9920 field_53066 = new class_9920();
    public class_308 method_71114() { return diffuseLighting; }
    public class_11684 method_72911() { return null; }
}
