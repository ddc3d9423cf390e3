/*
 * Copies one depth texture into another inside the render graph by drawing a fullscreen quad that
 * samples the source depth. The constructor builds one pipeline and its shader program data. Each
 * build() call records one pass from a DepthCopyData, falls back to the default pass's texture
 * when a source or destination is null, and defers the draw to a command-list callback. Every
 * execution of that callback takes its vertex storage from one pool, which only release() resets.
 */
package net.selvotro.feather;

import java.util.function.BooleanSupplier;

import net.minecraft.class_287;

import org.jetbrains.annotations.Nullable;

public class DepthCopyPass extends RenderPass2<DepthCopyPass.DepthCopyData> {

    private static final String SHADER_PATH = "effects/depth_copy.glsl";

    private static final FeatherAssert LOGGER = Assertions.forName("DepthCopyPassPipeline");

    private final RenderPipeline3 pipeline;

    private final ShaderProgramData programData;

    private final LinearBufferPool quadBuffer = new LinearBufferPool();
    private final VertexData quadVertices = new VertexData();

    public DepthCopyPass(LayoutManager layoutManager) {
        // All four color channels are masked off and blending and culling are disabled, so the
        // quad leaves no color output; the depth state is ALWAYS_WRITE.
        this.pipeline = new RenderPipeline3.Builder()
                .setShader(FullscreenShaderBuilder.create(SHADER_PATH).build())
                .disableBlending()
                .setColorWriteMask(false, false, false, false)
                .setDepthState(DepthState.ALWAYS_WRITE)
                .disableCulling()
                .build();

        this.programData = ShaderProgramData.create(layoutManager, this.pipeline);
    }

    @Override
    public void build(RenderGraphBuilder renderGraphBuilder, DepthCopyData data) {
        // Without a color target no pass is recorded at all; the failure is reported and build
        // returns.
        if (data.dummyColor == null) {
            LOGGER.fail("dummyColor is required for FBO completeness");
            return;
        }

        // A null handle in the data means the texture from the default pass's getDarkTheme().
        TextureHandle srcDepth = data.srcDepth != null ? data.srcDepth : renderGraphBuilder.getDefaultPass().getDarkTheme();
        TextureHandle dstDepth = data.dstDepth != null ? data.dstDepth : renderGraphBuilder.getDefaultPass().getDarkTheme();
        // Reached only when the fallback also gave null; again nothing is recorded.
        if (srcDepth == null || dstDepth == null) {
            LOGGER.fail("getDepthAttachment() returned null");
            return;
        }

        // The builder for the named pass is closed when the try block ends, so the attachments and
        // the callback must all be set inside it.
        try (RenderPassBuilder passBuilder = renderGraphBuilder.findResource(data.passName)) {
            // Slot 0 gets the dummy color with ColorLoadOp.getNone(), and the destination depth
            // uses DepthLoadOp.clear(), so its earlier contents are cleared before the quad writes
            // to it.
            passBuilder.updateFrame(0, data.dummyColor, ColorLoadOp.getNone());
            passBuilder.updateLayer(dstDepth, DepthLoadOp.clear());
            passBuilder.onScreenChanged(srcDepth);

            // Textures are set on the result of copy() rather than on programData, and the lambda
            // captures this local object, so each build call binds its own source depth.
            ShaderProgramData localProgramData = programData.copy();
            localProgramData.setTextureHandle("SourceDepth", srcDepth);
            localProgramData.setTextureSampler("SourceDepth", SamplerDesc.NEAREST_CLAMP);

            passBuilder.onScreenEvent(cmdList -> {
                // Checked each time the callback runs, not when the pass is built; a null supplier
                // means the copy always runs, and false skips only that execution.
                if (data.shouldExecute != null && !data.shouldExecute.getAsBoolean()) return;

                cmdList.setShader(this.pipeline);
                cmdList.bindRenderState(localProgramData);

                // Fullscreen quad in clip space
                VertexData verts = quadVertices;
                class_287 builder = quadBuffer.allocate("depthCopy", pipeline, 4);

                // Corners run counter-clockwise from (-1,-1) to (-1,1) in clip space, with UV
                // (0,0) at (-1,-1) and (1,1) at (1,1), so the sampled coordinate follows the
                // screen position linearly across the target.
                verts.setPosition(-1f, -1f, 0f).setUv(0f, 0f).finishVertex(builder);
                verts.setPosition( 1f, -1f, 0f).setUv(1f, 0f).finishVertex(builder);
                verts.setPosition( 1f,  1f, 0f).setUv(1f, 1f).finishVertex(builder);
                verts.setPosition(-1f,  1f, 0f).setUv(0f, 1f).finishVertex(builder);

                cmdList.drawBuffer(builder);
            });
        }
    }

    public void release() {
        this.quadBuffer.reset();
    }

    /**
     * Inputs for one build call; build reads the package-private fields directly, while the
     * getters serve equals, hashCode and toString.
     */
    public static final class DepthCopyData {

        final String passName;
        @Nullable
        final TextureHandle srcDepth;
        @Nullable
        final TextureHandle dstDepth;
        final TextureHandle dummyColor;
        @Nullable
        final BooleanSupplier shouldExecute;

        public DepthCopyData(String passName, @Nullable TextureHandle srcDepth, @Nullable TextureHandle dstDepth, TextureHandle dummyColor, @Nullable BooleanSupplier shouldExecute) {
            this.passName = passName;
            this.srcDepth = srcDepth;
            this.dstDepth = dstDepth;
            this.dummyColor = dummyColor;
            this.shouldExecute = shouldExecute;
        }

        public String getPassName() {
            return this.passName;
        }

        @Nullable
        public TextureHandle getSrcDepth() {
            return this.srcDepth;
        }

        @Nullable
        public TextureHandle getDstDepth() {
            return this.dstDepth;
        }

        public TextureHandle getDummyColor() {
            return this.dummyColor;
        }

        @Nullable
        public BooleanSupplier getShouldExecute() {
            return this.shouldExecute;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof DepthCopyData)) return false;
            final DepthCopyData other = (DepthCopyData) o;
            Object this$passName = this.getPassName();
            Object other$passName = other.getPassName();
            // Each of the five fields is compared null-safely: two nulls match, a null and a
            // non-null do not, and otherwise equals decides.
            if (this$passName == null ? other$passName != null : !this$passName.equals(other$passName)) return false;
            Object this$srcDepth = this.getSrcDepth();
            Object other$srcDepth = other.getSrcDepth();
            if (this$srcDepth == null ? other$srcDepth != null : !this$srcDepth.equals(other$srcDepth)) return false;
            Object this$dstDepth = this.getDstDepth();
            Object other$dstDepth = other.getDstDepth();
            if (this$dstDepth == null ? other$dstDepth != null : !this$dstDepth.equals(other$dstDepth)) return false;
            Object this$dummyColor = this.getDummyColor();
            Object other$dummyColor = other.getDummyColor();
            if (this$dummyColor == null ? other$dummyColor != null : !this$dummyColor.equals(other$dummyColor))
                return false;
            Object this$shouldExecute = this.getShouldExecute();
            Object other$shouldExecute = other.getShouldExecute();
            if (this$shouldExecute == null ? other$shouldExecute != null : !this$shouldExecute.equals(other$shouldExecute))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Starts at 1 and, field by field, multiplies by 59 and adds the field's hash, or 43
            // for null; with all five fields null the result is 1244954382.
            final int PRIME = 59;
            int result = 1;
            Object $passName = this.getPassName();
            result = result * PRIME + ($passName == null ? 43 : $passName.hashCode());
            Object $srcDepth = this.getSrcDepth();
            result = result * PRIME + ($srcDepth == null ? 43 : $srcDepth.hashCode());
            Object $dstDepth = this.getDstDepth();
            result = result * PRIME + ($dstDepth == null ? 43 : $dstDepth.hashCode());
            Object $dummyColor = this.getDummyColor();
            result = result * PRIME + ($dummyColor == null ? 43 : $dummyColor.hashCode());
            Object $shouldExecute = this.getShouldExecute();
            result = result * PRIME + ($shouldExecute == null ? 43 : $shouldExecute.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // The label reads DepthCopyPassPipeline.Data rather than the class name, so log
            // searches must use that text.
            return "DepthCopyPassPipeline.Data(passName=" + this.getPassName() + ", srcDepth=" + this.getSrcDepth() + ", dstDepth=" + this.getDstDepth() + ", dummyColor=" + this.getDummyColor() + ", shouldExecute=" + this.getShouldExecute() + ")";
        }
    }


}
