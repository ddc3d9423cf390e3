// Stand-in for the game class net.minecraft.class_308 (intermediary name), the shaders' lights: a plain stand-in written
// from the client's uses of it. It holds the two light directions of each kind of scene in one GPU buffer (written once,
// when first set up) and, set up for a kind, binds that kind's part as the shaders' lights; no game logic beyond that.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;

public class class_308 {
    public static int field_60022 = 32; // the two lights: a vec3 each, at 16 bytes
    private GpuBuffer field_60023;
    public void method_71034(class_308.class_11274 type) {
        if (field_60023 == null) {
            field_60023 = RenderSystem.getDevice().createBuffer(() -> "Lighting UBO", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, field_60022 * class_11274.values().length);
            for (class_11274 kind : class_11274.values()) {
                method_71035(kind, new Vector3f(0.0F, 1.0F, 0.0F), new Vector3f(0.0F, -1.0F, 0.0F));
            }
        }
        RenderSystem.setShaderLights(new GpuBufferSlice(field_60023, (long) type.ordinal() * field_60022, field_60022));
    }
    private void method_71035(class_308.class_11274 type, Vector3f light0, Vector3f light1) {
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(new GpuBufferSlice(field_60023, (long) type.ordinal() * field_60022, field_60022),
                BufferUtils.createByteBuffer(field_60022).putFloat(light0.x).putFloat(light0.y).putFloat(light0.z).putFloat(0.0F)
                        .putFloat(light1.x).putFloat(light1.y).putFloat(light1.z).putFloat(0.0F).flip());
    }

    public enum class_11274 {
        field_60026, field_60027, field_60028;
    }
}
