// Stand-in for the game class net.minecraft.class_1921 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class class_1921 extends class_4668 {
    public static class_1921 method_23578(class_2960 a) { return null; }
    public static class_1921 method_23590() { return null; }
    public static class_1921 method_23591() { return null; }
    public static Object method_23594() { return null; }
    public static class_1921 method_24048(String a0, int a1, RenderPipeline a2, Object a3) { return null; }
    public static class_1921 method_27949() { return null; }
    public static class_1921 method_30676() { return null; }
    public static class_1921 method_75940(String a0, class_12247 a1) { return null; }
    public int method_22722() { return 0; }
    public void method_60895(class_9801 a) {}

    public static class class_4687 extends class_1921 {
    }

    public static class class_4688 {
        public static class_4688.class_4689 method_23598() { return new class_4689(); }

        public static class class_4689 {
            public class_4688.class_4689 method_34577(class_4668.class_4683 a0) { return this; }
            public class_4688 method_23617(boolean a0) { return new class_4688(); }
        }
    }
}
