/*
 * Builds render types from a pipeline for the inherited factory. The textured variant binds the
 * given texture under the sampler name Sampler0, while the plain variant binds none. Both name the
 * result after the pipeline's location string.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_2960;

@Singleton
public class TexturedLayerFactory extends RenderPipelineFactory {

    @Override
    protected class_1921 createTexturedRenderType(RenderPipeline minecraftPipeline, class_2960 texture) {
        class_12247 renderSetup = class_12247.method_75927(minecraftPipeline)
                .method_75934("Sampler0", texture)
                .method_75938();
        // The textured and plain types made for one pipeline get the same name.
        return class_1921.method_75940(minecraftPipeline.getLocation().toString(), renderSetup);
    }

    @Override
    protected class_1921 createPlainRenderType(RenderPipeline minecraftPipeline) {
        class_12247 renderSetup = class_12247.method_75927(minecraftPipeline)
                .method_75938();
        return class_1921.method_75940(minecraftPipeline.getLocation().toString(), renderSetup);
    }
}
