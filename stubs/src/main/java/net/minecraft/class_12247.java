// Stand-in for the game class net.minecraft.class_12247 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class class_12247 {
    public static class_12247 method_75927(RenderPipeline a0) { return null; }
    public class_12247 method_75934(String a0, class_2960 a1) { return null; }
    public class_12247 method_75938() { return null; }
}
