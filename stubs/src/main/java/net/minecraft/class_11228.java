// Stand-in for the game class net.minecraft.class_11228 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.GpuTextureView;
import java.util.List;

public class class_11228 {
    public static Object field_59912;
    public class_10868 field_59919;
    public GpuTextureView field_60571;
    public class_11228() {}
    public class_11228(class_11246 a0, class_4597.class_4598 a1, class_11659 a2, class_11684 a3, List a4) {}
    public void method_70892() {}
    public void method_70890(GpuBufferSlice a0) {}
    public void method_70879() {}
    public static class class_11230 {
    }
}
