/*
 * Builds one render pipeline per instance from the cosmetics cloak shaders, with back-face
 * culling, blending and color writes on and depth testing off.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

public class CloakBase {

    protected static final int TEXTURE_SLOT = 2;

    protected final RenderPipeline pipeline;

    public CloakBase(Consumer<RenderPipeline.Builder> consumer) {
        ShaderProgram shader = ShaderProgram.load(Namespaces.CORE, "cosmetics/cloak.vsh", "cosmetics/cloak.fsh");

        RenderPipeline.Builder builder = new RenderPipeline.Builder()
                .shader(shader)
                .cull(RenderState.Culling.BACK)
                .enableBlend()
                .disableDepthTest()
                .enableColorWrite();

        // A null consumer, which the no-argument constructor passes, keeps these defaults; any
        // other consumer may change the builder before it is built.
        if (consumer != null)
            consumer.accept(builder);

        this.pipeline = builder.build();
    }

    public CloakBase() {
        this(null);
    }

}
