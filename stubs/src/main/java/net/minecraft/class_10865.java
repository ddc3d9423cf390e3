// Stand-in for the game class net.minecraft.class_10865 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL45;

import java.util.function.Supplier;

// The GL device: made on a window whose context is current, it loads the context's functions and reads what the
// driver names itself. Its textures are GL textures (made through LWJGL, with storage for their size and levels), its
// views cover their texture.
public class class_10865 extends GpuDevice {
    private String renderer;
    private String vendor;
    private String version;
    public class_10865() {}
    public class_10865(long window, int debugVerbosity, boolean sync, class_12289 shaderSource, boolean renderDebugLabels) {
        GL.createCapabilities();
        renderer = GL11.glGetString(GL11.GL_RENDERER);
        vendor = GL11.glGetString(GL11.GL_VENDOR);
        version = GL11.glGetString(GL11.GL_VERSION);
    }
    public String getRenderer() { return renderer; }
    public String getVendor() { return vendor; }
    public String getVersion() { return version; }
    public GpuTexture createTexture(String label, int usage, TextureFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        int id = GL45.glCreateTextures(GL11.GL_TEXTURE_2D);
        GL45.glTextureStorage2D(id, mipLevels, switch (format) {
            case RGBA8 -> GL11.GL_RGBA8;
            case RED8 -> GL30.GL_R8;
            case DEPTH32 -> GL14.GL_DEPTH_COMPONENT32;
        }, width, height);
        return new class_10868(usage, label, format, width, height, depthOrLayers, mipLevels, id);
    }
    // A buffer: a GL buffer of the size, written through the command encoder.
    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        int id = GL45.glCreateBuffers();
        GL45.glNamedBufferData(id, size, GL15.GL_DYNAMIC_DRAW);
        return new class_10859(label, null, usage, size, id, null);
    }
    private final class_10860 encoder = new class_10860();
    public CommandEncoder createCommandEncoder() { return encoder; }
    public int getMaxTextureSize() { return GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE); }
    public GpuTextureView createTextureView(GpuTexture texture) {
        return new class_11391((class_10868) texture, 0, texture.getMipLevels());
    }
    public class_10874 method_68401() { return null; }
    // Its vertex arrays: one for each format, which a draw binds with its vertex buffer, each element an attribute at its
    // offset in the vertex (floats as they are, colours and normals normalized, other whole numbers as integers).
    public class_10865 method_68402() { return this; }
    private final java.util.Map<VertexFormat, Integer> vertexArrays = new java.util.HashMap<>();
    public void method_68428(VertexFormat a0, class_10859 a1) {
        GL30.glBindVertexArray(vertexArrays.computeIfAbsent(a0, format -> GL30.glGenVertexArrays()));
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, a1.field_57842);
        java.util.List<com.mojang.blaze3d.vertex.VertexFormatElement> elements = a0.getElements();
        for (int i = 0; i < elements.size(); i++) {
            com.mojang.blaze3d.vertex.VertexFormatElement element = elements.get(i);
            int type = switch (element.type()) {
                case FLOAT -> GL11.GL_FLOAT;
                case UBYTE -> GL11.GL_UNSIGNED_BYTE;
                case BYTE -> GL11.GL_BYTE;
                case USHORT -> GL11.GL_UNSIGNED_SHORT;
                case SHORT -> GL11.GL_SHORT;
                case UINT -> GL11.GL_UNSIGNED_INT;
                case INT -> GL11.GL_INT;
            };
            long offset = a0.getOffsetsByElement()[element.id()];
            GL20.glEnableVertexAttribArray(i);
            if (element.type() == com.mojang.blaze3d.vertex.VertexFormatElement.Type.FLOAT || element.usage() != null) {
                GL20.glVertexAttribPointer(i, element.count(), type, element.usage() != null, a0.getVertexSize(), offset);
            } else {
                GL30.glVertexAttribIPointer(i, element.count(), type, a0.getVertexSize(), offset);
            }
        }
    }
}
