// Stand-in for the game class net.minecraft.class_10860 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
// The GL command encoder: writes to a buffer and clears of a texture (colour as ARGB, depth) hand on to LWJGL.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.textures.GpuTexture;
import java.nio.ByteBuffer;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL44;
import org.lwjgl.opengl.GL45;

public class class_10860 extends CommandEncoder {
    public Object field_57847;
    public Object field_57849;
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        GL45.glNamedBufferSubData(((class_10859) slice.buffer()).field_57842, slice.offset(), data);
    }
    public void clearColorAndDepthTextures(GpuTexture color, int argb, GpuTexture depth, double depthValue) {
        clearColorTexture(color, argb);
        clearDepthTexture(depth, depthValue);
    }
    public void clearColorTexture(GpuTexture texture, int argb) {
        GL44.glClearTexImage(((class_10868) texture).method_68427(), 0, GL11.GL_RGBA, GL11.GL_FLOAT, new float[] {
                (argb >> 16 & 0xFF) / 255F, (argb >> 8 & 0xFF) / 255F, (argb & 0xFF) / 255F, (argb >>> 24) / 255F});
    }
    public void clearDepthTexture(GpuTexture texture, double depth) {
        GL44.glClearTexImage(((class_10868) texture).method_68427(), 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, new float[] {(float) depth});
    }
}
