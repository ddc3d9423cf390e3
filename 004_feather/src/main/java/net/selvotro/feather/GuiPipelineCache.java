/*
 * Builds GUI render pipelines from a GuiPipelineState and an optional texture, and turns them into
 * class_1921 through subclass hooks. A non-null texture selects the textured builder and null
 * selects the plain one; buildWithState then writes blend, depth test, depth write and color write
 * onto that builder and builds. getPipeline memoizes results in a map keyed by a hash of state and
 * texture, while getRenderType builds a new pipeline on each call. Unsupported blend factors,
 * depth comparisons, or a color mask whose red, green and blue flags differ throw
 * UnsupportedOperationException.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Objects;

import net.selvotro.vendor.com.google.inject.ImplementedBy;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_10799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * With no explicit binding, the injector supplies DefaultGuiPipelineCache.
 */
@ImplementedBy(DefaultGuiPipelineCache.class)
public abstract class GuiPipelineCache {

    /**
     * These builders are shared and mutable: each build overwrites their settings, so one instance
     * serves every state.
     */
    private final RenderPipeline.Builder textureBuilder;
    private final RenderPipeline.Builder plainBuilder;
    /**
     * Built pipelines keyed by cacheKey; nothing in this class removes entries.
     */
    private final Long2ObjectMap<RenderPipeline> pipelines = new Long2ObjectOpenHashMap<>();

    @Inject
    public GuiPipelineCache() {
        // Both builders start from class_10799 snippets with fixed locations, and every pipeline
        // built later inherits these.
        this.textureBuilder =
                RenderPipeline.builder(class_10799.field_56864)
                              .withLocation("feather/pipeline/guitextured");

        this.plainBuilder =
                RenderPipeline.builder(class_10799.field_56863)
                              .withLocation("feather/pipeline/gui");
    }

    /**
     * Builds the pipeline on the first request for a state/texture pair and returns the stored one
     * afterwards. The texture only chooses the builder and is not put into the pipeline, so two
     * textures with the same state get separate entries with the same settings.
     */
    public RenderPipeline getPipeline(GuiPipelineState state, @Nullable class_2960 texture) {
        long cacheKey = cacheKey(state, texture);

        // The lambda ignores the key and uses the captured state and texture.
        return pipelines.computeIfAbsent(cacheKey, key -> buildPipeline(state, texture));
    }

    /**
     * The int from Objects.hash is widened to long. A null texture counts as 0 inside the combined
     * hash.
     */
    private long cacheKey(GuiPipelineState state, @Nullable class_2960 texture) {
        return Objects.hash(state, texture);
    }

    /**
     * Skips the pipelines map and hands the built pipeline to the createRenderType overload that
     * matches whether a texture is present.
     */
    public class_1921 getRenderType(GuiPipelineState state, @Nullable class_2960 texture) {
        RenderPipeline pipeline = buildPipeline(state, texture);

        if (texture != null)  {
            return createRenderType(pipeline, texture);
        } else  {
            return createRenderType(pipeline);
        }
    }

    private RenderPipeline buildPipeline(GuiPipelineState state, @Nullable class_2960 texture) {
        if (texture != null)  {
            return buildWithState(this.textureBuilder, state);
        } else  {
            return buildWithState(this.plainBuilder, state);
        }
    }

    /**
     * Subclass hook that wraps a textured pipeline together with its texture.
     */
    protected abstract class_1921 createRenderType(RenderPipeline pipeline, class_2960 texture);

    /**
     * Subclass hook for the untextured case.
     */
    protected abstract class_1921 createRenderType(RenderPipeline pipeline);

    /**
     * Every setting this class controls is written on each call, so nothing from an earlier state
     * carries over on the shared builder. A new setting added here must be set on every branch for
     * the same reason. state.depthState and state.colorMask are read without a null check.
     */
    private RenderPipeline buildWithState(RenderPipeline.Builder builder, GuiPipelineState state) {
        // A null blend function turns blending off.
        if (state.blendFunction == null) {
            builder.withoutBlend();
        } else  {
            builder.withBlend(toBlendFunction(state.blendFunction));
        }


        // A null comparison disables depth testing, the same result toDepthTest gives for ALWAYS.
        if (state.depthState.compareOp == null) {
            builder.withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST);
        } else  {
            builder.withDepthTestFunction(toDepthTest(state.depthState.compareOp));
        }


        // Example: a mask with red, green and blue true and alpha false gives withColorWrite(true,
        // false).
        return builder.withDepthWrite(state.depthState.writeEnabled)
               .withColorWrite(checkColorMask(state.colorMask), isAlphaWrite(state.colorMask))
               .build();
    }

    /**
     * Throws unless red, green and blue all agree, since RGB write is a single flag. Returns the
     * shared RGB value.
     */
    private boolean checkColorMask(ColorMaskState colorMaskState) {
        if (colorMaskState.red != colorMaskState.green || colorMaskState.green != colorMaskState.blue) {
            throw new UnsupportedOperationException();
        }

        return colorMaskState.red;
    }

    private boolean isAlphaWrite(ColorMaskState colorMaskState) {
        return colorMaskState.alpha;
    }

    /**
     * Color and alpha factors are mapped separately; the blend equations in objectRef are not read
     * here.
     */
    private BlendFunction toBlendFunction(ObjectRef objectRef) {
        return new BlendFunction(
                toSourceFactor(objectRef.srcColorFactor),
                toDestFactor(objectRef.dstColorFactor),
                toSourceFactor(objectRef.srcAlphaFactor),
                toDestFactor(objectRef.dstAlphaFactor)
        );
    }

    /**
     * Maps each factor to the constant of the same name. SRC_ALPHA_SATURATE throws, and so does
     * any constant not listed.
     */
    private DestFactor toDestFactor(BlendFactor blendFactor) {
        return switch (blendFactor)  {
            case ZERO -> DestFactor.ZERO;
            case ONE -> DestFactor.ONE;
            case SRC_COLOR -> DestFactor.SRC_COLOR;
            case ONE_MINUS_SRC_COLOR -> DestFactor.ONE_MINUS_SRC_COLOR;
            case DST_COLOR -> DestFactor.DST_COLOR;
            case ONE_MINUS_DST_COLOR -> DestFactor.ONE_MINUS_DST_COLOR;
            case SRC_ALPHA -> DestFactor.SRC_ALPHA;
            case ONE_MINUS_SRC_ALPHA -> DestFactor.ONE_MINUS_SRC_ALPHA;
            case DST_ALPHA -> DestFactor.DST_ALPHA;
            case ONE_MINUS_DST_ALPHA -> DestFactor.ONE_MINUS_DST_ALPHA;
            case CONSTANT_COLOR -> DestFactor.CONSTANT_COLOR;
            case ONE_MINUS_CONSTANT_COLOR -> DestFactor.ONE_MINUS_CONSTANT_COLOR;
            case CONSTANT_ALPHA -> DestFactor.CONSTANT_ALPHA;
            case ONE_MINUS_CONSTANT_ALPHA -> DestFactor.ONE_MINUS_CONSTANT_ALPHA;
            case SRC_ALPHA_SATURATE -> throw new UnsupportedOperationException();
            default -> throw new UnsupportedOperationException();
        };
    }

    /**
     * Uses the same mapping onto SourceFactor, so SRC_ALPHA_SATURATE is rejected on the source
     * side as well as the destination side.
     */
    private SourceFactor toSourceFactor(BlendFactor blendFactor) {
        return switch (blendFactor)  {
            case ZERO -> SourceFactor.ZERO;
            case ONE -> SourceFactor.ONE;
            case SRC_COLOR -> SourceFactor.SRC_COLOR;
            case ONE_MINUS_SRC_COLOR -> SourceFactor.ONE_MINUS_SRC_COLOR;
            case DST_COLOR -> SourceFactor.DST_COLOR;
            case ONE_MINUS_DST_COLOR -> SourceFactor.ONE_MINUS_DST_COLOR;
            case SRC_ALPHA -> SourceFactor.SRC_ALPHA;
            case ONE_MINUS_SRC_ALPHA -> SourceFactor.ONE_MINUS_SRC_ALPHA;
            case DST_ALPHA -> SourceFactor.DST_ALPHA;
            case ONE_MINUS_DST_ALPHA -> SourceFactor.ONE_MINUS_DST_ALPHA;
            case CONSTANT_COLOR -> SourceFactor.CONSTANT_COLOR;
            case ONE_MINUS_CONSTANT_COLOR -> SourceFactor.ONE_MINUS_CONSTANT_COLOR;
            case CONSTANT_ALPHA -> SourceFactor.CONSTANT_ALPHA;
            case ONE_MINUS_CONSTANT_ALPHA -> SourceFactor.ONE_MINUS_CONSTANT_ALPHA;
            case SRC_ALPHA_SATURATE -> throw new UnsupportedOperationException();
            default -> throw new UnsupportedOperationException();
        };
    }

    /**
     * NEVER, NOT_EQUAL and GREATER_OR_EQUAL throw; ALWAYS maps to NO_DEPTH_TEST.
     */
    private DepthTestFunction toDepthTest(CompareOp compareOp) {
        return switch (compareOp)  {
            case NEVER -> throw new UnsupportedOperationException();
            case LESS -> DepthTestFunction.LESS_DEPTH_TEST;
            case EQUAL -> DepthTestFunction.EQUAL_DEPTH_TEST;
            case LESS_OR_EQUAL -> DepthTestFunction.LEQUAL_DEPTH_TEST;
            case GREATER -> DepthTestFunction.GREATER_DEPTH_TEST;
            case NOT_EQUAL -> throw new UnsupportedOperationException();
            case GREATER_OR_EQUAL -> throw new UnsupportedOperationException();
            case ALWAYS -> DepthTestFunction.NO_DEPTH_TEST;
            default -> throw new UnsupportedOperationException();
        };
    }
}
