// Stand-in for the game class net.minecraft.class_10860 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
// The GL command encoder: writes to a buffer hand on to LWJGL.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.CommandEncoder;
import java.nio.ByteBuffer;
import org.lwjgl.opengl.GL45;

public class class_10860 extends CommandEncoder {
    public Object field_57847;
    public Object field_57849;
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        GL45.glNamedBufferSubData(((class_10859) slice.buffer()).field_57842, slice.offset(), data);
    }
}
