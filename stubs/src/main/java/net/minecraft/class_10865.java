// Stand-in for the game class net.minecraft.class_10865 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.vertex.VertexFormat;

public class class_10865 extends GpuDevice {
    public class_10874 method_68401() { return null; }
    public class_10865 method_68402() { return null; }
    public void method_68428(VertexFormat a0, class_10859 a1) {}
}
