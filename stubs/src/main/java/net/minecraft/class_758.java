// Stand-in for the game class net.minecraft.class_758 (intermediary name), the fog renderer: a plain stand-in written
// from the client's uses of it. Each world frame it works out the fog (its colour, and where the render distance's fog
// starts and ends: no environment's fog here) and writes it to its GPU buffer, which the world's render binds; no game
// logic beyond that.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import org.joml.Vector4f;
import org.lwjgl.BufferUtils;

public class class_758 {
    private GpuBuffer fogBuffer;
    // The fog the last frame used.
    public class_7285 lastFog = new class_7285();
    public Vector4f method_3211(class_4184 camera, int viewDistance, boolean thick, class_9779 tickCounter, float skyDarkness, class_638 world) {
        Vector4f fogColor = new Vector4f(0.75F, 0.85F, 1.0F, 1.0F);
        class_7285 fogData = new class_7285();
        float renderDistance = viewDistance * 16;
        fogData.field_60582 = Float.MAX_VALUE;
        fogData.field_60584 = Float.MAX_VALUE;
        fogData.field_60583 = renderDistance - Math.min(renderDistance * 0.1F, 64.0F);
        fogData.field_60585 = renderDistance;
        GpuDevice device = RenderSystem.getDevice();
        if (fogBuffer == null) {
            fogBuffer = device.createBuffer(() -> "Fog UBO", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, 48);
        }
        device.createCommandEncoder().writeToBuffer(fogBuffer(), BufferUtils.createByteBuffer(48)
                .putFloat(fogColor.x).putFloat(fogColor.y).putFloat(fogColor.z).putFloat(fogColor.w)
                .putFloat(fogData.field_60582).putFloat(fogData.field_60584).putFloat(fogData.field_60583).putFloat(fogData.field_60585)
                .flip());
        lastFog = fogData;
        return fogColor;
    }
    public GpuBufferSlice fogBuffer() { return new GpuBufferSlice(fogBuffer, 0, 48); }
}
