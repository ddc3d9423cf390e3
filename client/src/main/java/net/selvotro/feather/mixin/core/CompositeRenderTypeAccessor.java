/*
 * Reads the state and renderPipeline fields of class_1921.class_4687. The returned state can be
 * cast to CompositeStateAccessor to get its texture state.
 */
package net.selvotro.feather.mixin.core;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_1921;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1921.class_4687.class)
public interface CompositeRenderTypeAccessor {

    @Accessor("state")
    class_1921.class_4688 getState();

    @Accessor("renderPipeline")
    RenderPipeline getRenderPipeline();
}
