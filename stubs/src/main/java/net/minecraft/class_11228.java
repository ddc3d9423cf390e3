// Stand-in for the game class net.minecraft.class_11228 (intermediary name), the GUI renderer: a plain stand-in with only
// the members the client code uses. Its render (method_70890) prepares the GUI render state it was made with (method_71290:
// the special elements each handed to the renderers, method_70888; the simple elements before the blur, then those after
// it, method_71288, each added to a mesh, method_71287), draws what was prepared (method_71291: the draws before the blur,
// field_59915 up to field_60312, then those after it, each range through method_71289) and clears the state for the next
// frame. It builds no mesh and draws nothing, so it has no draws; no game logic beyond that.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

public class class_11228 {
    // The order of the simple elements: the stand-in keeps the order they were added in.
    public static final Comparator<class_11244> field_59912 = (a, b) -> 0;
    public class_10868 field_59919;
    public GpuTextureView field_60571;
    final class_11246 field_59914;
    final List<class_11228.class_11230> field_59915 = new ArrayList<>();
    int field_60312;
    private final List<class_11239<?>> renderers;
    public class_11228(class_11246 a0, class_4597.class_4598 a1, class_11659 a2, class_11684 a3, List a4) {
        field_59914 = a0;
        renderers = a4 == null ? List.of() : a4;
    }
    public void method_70892() {}
    public void method_70890(GpuBufferSlice a0) {
        method_71290();
        method_71291(a0);
        field_59914.method_70926();
    }
    public void method_70879() {}
    void method_71290() {
        field_59915.clear();
        int scale = (int) class_310.method_1551().method_22683().method_4495();
        for (class_11246.class_11276 layer : field_59914.field_60043) {
            if (layer.field_60053 != null) {
                for (Object state : layer.field_60053) {
                    method_70888((class_11256) state, scale);
                }
            }
        }
        field_59914.method_71062(field_59912);
        method_71288(class_11246.class_11325.field_60316);
        field_60312 = field_59915.size();
        method_71288(class_11246.class_11325.field_60317);
    }
    void method_70888(class_11256 a0, int a1) {
        for (class_11239<?> renderer : renderers) {
            renderer.method_70913(a0, field_59914, a1);
        }
    }
    void method_71288(class_11246.class_11325 a0) {
        field_59914.method_71060(element -> method_71287(element, 0), a0);
    }
    void method_71287(class_11244 a0, int a1) {}
    void method_71291(GpuBufferSlice a0) {
        if (field_59915.isEmpty()) {
            return;
        }
        class_276 target = class_310.method_1551().method_1522();
        if (field_60312 > 0) {
            method_71289(() -> "GUI before blur", target, a0, null, null, null, 0, field_60312);
        }
        if (field_59915.size() > field_60312) {
            method_71289(() -> "GUI after blur", target, a0, null, null, null, field_60312, field_59915.size());
        }
    }
    void method_71289(Supplier<String> a0, class_276 a1, GpuBufferSlice a2, GpuBufferSlice a3, GpuBuffer a4, VertexFormat.class_5595 a5, int a6, int a7) {}
    public static class class_11230 {
    }
}
