// Stand-in for the game's render class com.mojang.blaze3d.pipeline.BlendFunction: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.pipeline;

public class BlendFunction {
    public Object destColor() { return null; }
    public Object sourceColor() { return null; }
}
