// Stand-in for the game class net.minecraft.class_11244 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public interface class_11244 extends class_11384 {
    default RenderPipeline comp_4055() { return null; }
    default class_11231 comp_4056() { return null; }
    default class_8030 comp_4069() { return null; }
    default void method_70917(class_4588 a0) {}
}
