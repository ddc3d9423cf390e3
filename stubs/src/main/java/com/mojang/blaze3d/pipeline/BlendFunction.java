// Stand-in for the game's render class com.mojang.blaze3d.pipeline.BlendFunction: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;

public class BlendFunction {
    public BlendFunction(SourceFactor a0, DestFactor a1, SourceFactor a2, DestFactor a3) {}
    public DestFactor destColor() { return null; }
    public SourceFactor sourceColor() { return null; }
}
