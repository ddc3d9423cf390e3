/*
 * Turns a GUI pipeline into a class_1921 for GuiPipelineCache. The textured overload attaches the
 * texture under the name Sampler0 and the plain one attaches nothing; both name the result after
 * the pipeline's location string.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_2960;

@Singleton
public class DefaultGuiPipelineCache extends GuiPipelineCache {

    @Override
    protected class_1921 createRenderType(RenderPipeline pipeline, class_2960 texture) {
        class_12247 setup = class_12247.method_75927(pipeline)
                .method_75934("Sampler0", texture)
                .method_75938();

        // Pipelines from one GuiPipelineCache builder share one location, so render types built
        // from different states can carry the same name.
        return class_1921.method_75940(pipeline.getLocation().toString(), setup);
    }

    @Override
    protected class_1921 createRenderType(RenderPipeline pipeline) {
        class_12247 setup = class_12247.method_75927(pipeline)
                .method_75938();

        return class_1921.method_75940(pipeline.getLocation().toString(), setup);
    }
}
