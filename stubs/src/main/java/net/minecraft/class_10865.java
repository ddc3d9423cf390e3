// Stand-in for the game class net.minecraft.class_10865 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.vertex.VertexFormat;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

// The GL device: made on a window whose context is current, it loads the context's functions and reads what the
// driver names itself.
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
    public class_10874 method_68401() { return null; }
    public class_10865 method_68402() { return null; }
    public void method_68428(VertexFormat a0, class_10859 a1) {}
}
