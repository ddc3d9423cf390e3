// Stand-in for the game class net.minecraft.class_10799 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class class_10799 {
    public static Object field_56863;
    public static Object field_56864;
    // The GUI's pipelines, each its own (the GUI renderer's sort reads their sort keys).
    public static RenderPipeline field_56879 = RenderPipeline.builder(null).build();
    public static RenderPipeline field_56883 = RenderPipeline.builder(null).build();
    public static RenderPipeline field_59968 = RenderPipeline.builder(null).build();
}
