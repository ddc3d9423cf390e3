// Stand-in for the game class net.minecraft.class_332 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.List;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_332 extends class_4587 {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public class_332.HolderOf_method_70863 field_44659;
    public class_11246 field_59826;
    public Object field_60305;
    public class_332() {}
    public class_332(class_310 a0, class_11246 a1, int a2, int a3) {}
    public void method_25290(RenderPipeline a0, class_2960 a1, int a2, int a3, float a4, float a5, int a6, int a7, int a8, int a9) {}
    public void method_25291(RenderPipeline a0, class_2960 a1, int a2, int a3, float a4, float a5, int a6, int a7, int a8, int a9, int a10) {}
    public void method_25294(int a0, int a1, int a2, int a3, int a4) {}
    public void method_25295(RenderPipeline a0, class_2960 a1, int a2, int a3, int a4, int a5, float a6, float a7, float a8, float a9, int a10) {}
    public void method_25296(int a0, int a1, int a2, int a3, int a4, int a5) {}
    public void method_44379(int a0, int a1, int a2, int a3) {}
    public void method_44380() {}
    public void method_48196(RenderPipeline a0, int a1, int a2, int a3, int a4, int a5) {}
    public void method_51427(class_1799 a0, int a1, int a2) {}
    public void method_51430(Object a0, class_5481 a1, int a2, int a3, int a4, boolean a5) {}
    public void method_51433(Object a0, Object a1, int a2, int a3, int a4, boolean a5) {}
    public void method_51439(Object a0, Object a1, int a2, int a3, int a4, boolean a5) {}
    public Matrix3x2fStack method_51448() { return pose; }
    public void method_51452() {}
    public void method_52706(class_2960 a0, int a1, int a2, int a3, int a4) {}
    public void method_52707(RenderPipeline a0, class_2960 a1, int a2, int a3, int a4, int a5, int a6) {}
    public void method_70845(class_2960 a0, int a1, int a2, int a3, int a4, float a5, float a6, float a7, float a8) {}
    public void method_70856(class_10017 a0, float a1, Vector3f a2, Quaternionf a3, Object a4, int a5, int a6, int a7, int a8) {}
    public void method_71273(class_327 a0, List<class_5684> a1, int a2, int a3, class_8000 a4, class_2960 a5, boolean a6) {}
    public void method_71274(List<class_5481> a0, int a1, int a2) {}
    public void method_71278() {}
    public void method_73199() {}
    public void method_74037(Object a) {}
    // The type the client code reaches only through field_44659, never by name: a stand-in with what it calls.
    public static class HolderOf_method_70863 {
        public class_8030 method_70863() { return null; }
    }
}
