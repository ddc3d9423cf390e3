/*
 * Turns a RenderState into a Minecraft RenderPipeline. One of two reusable builders is chosen by
 * whether a texture is given, and then blend, depth and color-write settings are applied.
 * getPipeline memoizes pipelines per state and texture pair, while createRenderType builds a fresh
 * pipeline and hands it to the subclass hooks for a textured or plain render type. Unsupported
 * blend factors, depth functions or mixed RGB write masks throw UnsupportedOperationException.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selvotro.vendor.com.google.inject.ImplementedBy;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_10799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * Guice binds this abstract type to TexturedLayerFactory when no other binding is given.
 */
@ImplementedBy(TexturedLayerFactory.class)
public abstract class RenderPipelineFactory {

    /**
     * Both builders are reused and changed on every build. applyState sets blend, depth test,
     * depth write and color write each time, so those four never carry over from an earlier state.
     */
    private final RenderPipeline.Builder texturedBuilder;
    private final RenderPipeline.Builder plainBuilder;

    /**
     * Keyed by the state and texture themselves. This class never removes entries.
     */
    private final Map<List<Object>, RenderPipeline> pipelinesByKey = new HashMap<>();

    @Inject
    public RenderPipelineFactory() {
        this.texturedBuilder = RenderPipeline.builder(class_10799.field_56864)
                .withLocation("feather/pipeline/guitextured");
        this.plainBuilder = RenderPipeline.builder(class_10799.field_56863)
                .withLocation("feather/pipeline/gui");
    }

    public RenderPipeline getPipeline(RenderState state, @Nullable class_2960 texture) {
        // List equality compares both elements, so cache hits rely on RenderState's equals and
        // hashCode; a null texture is a valid key element.
        final List<Object> cacheKey = Arrays.asList(state, texture);
        return this.pipelinesByKey.computeIfAbsent(cacheKey, key -> this.buildPipeline(state, texture));
    }

    public class_1921 createRenderType(RenderState rectState, @Nullable class_2960 texture) {
        // Bypasses the cache, so each call builds a new pipeline.
        final RenderPipeline minecraftPipeline = this.buildPipeline(rectState, texture);

        if (texture != null) {
            return this.createTexturedRenderType(minecraftPipeline, texture);
        } else {
            return this.createPlainRenderType(minecraftPipeline);
        }
    }

    private RenderPipeline buildPipeline(RenderState state, @Nullable class_2960 texture) {
        if (texture != null) {
            return this.applyState(this.texturedBuilder, state);
        } else {
            return this.applyState(this.plainBuilder, state);
        }
    }

    protected abstract class_1921 createTexturedRenderType(RenderPipeline pipeline, class_2960 texture);

    protected abstract class_1921 createPlainRenderType(RenderPipeline pipeline);

    private RenderPipeline applyState(RenderPipeline.Builder builder, RenderState rectState) {
        // A null blend state turns blending off.
        if (rectState.blend == null) {
            builder.withoutBlend();
        } else {
            builder.withBlend(this.toBlendFunction(rectState.blend));
        }

        // A missing compare op disables the depth test, and so does ALWAYS in toDepthTest.
        if (rectState.depth.depthCompareOp != null) {
            builder.withDepthTestFunction(this.toDepthTest(rectState.depth.depthCompareOp));
        } else {
            builder.withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST);
        }

        builder.withDepthWrite(rectState.depth.depthWriteEnable);
        // The builder takes one flag for RGB and one for alpha, so the three color channels must
        // agree.
        builder.withColorWrite(
            this.validateComponents(rectState.colorWriteMask),
            this.isColorWriteEnabled(rectState.colorWriteMask)
        );

        return builder.build();
    }

    private boolean validateComponents(ColorComponents components) {
        // Channels r, g and b all true with a false gives color writes without alpha, while r true
        // with g false throws.
        if (components.r != components.g || components.g != components.b) {
            throw new UnsupportedOperationException();
        }
        return components.r;
    }

    private boolean isColorWriteEnabled(ColorComponents components) {
        return components.a;
    }

    private static final EnumMap<BlendFactor, SourceFactor> SOURCE_FACTORS = new EnumMap<>(BlendFactor.class);
    private static final EnumMap<BlendFactor, DestFactor> DEST_FACTORS = new EnumMap<>(BlendFactor.class);

    static {
        // Factors map by identical constant names. SRC_ALPHA_SATURATE is left out of both maps, so
        // looking it up throws in toSourceFactor or toDestFactor.
        for (final BlendFactor f : BlendFactor.values()) {
            if (f != BlendFactor.SRC_ALPHA_SATURATE) {
                SOURCE_FACTORS.put(f, SourceFactor.valueOf(f.name()));
                DEST_FACTORS.put(f, DestFactor.valueOf(f.name()));
            }
        }
    }

    private BlendFunction toBlendFunction(BlendState blendState) {
        // The arguments go in the order source color, destination color, source alpha, destination
        // alpha.
        return new BlendFunction(
                this.toSourceFactor(blendState.srcColorFactor),
                this.toDestFactor(blendState.dstColorFactor),
                this.toSourceFactor(blendState.srcAlphaFactor),
                this.toDestFactor(blendState.dstAlphaFactor)
        );
    }

    private SourceFactor toSourceFactor(BlendFactor factor) {
        final SourceFactor sourceFactor = SOURCE_FACTORS.get(factor);
        // A null result here means the factor is unmapped, for example SRC_ALPHA_SATURATE.
        if (sourceFactor == null) {
            throw new UnsupportedOperationException();
        } else {
            return sourceFactor;
        }
    }

    private DestFactor toDestFactor(BlendFactor factor) {
        final DestFactor destFactor = DEST_FACTORS.get(factor);
        if (destFactor == null) {
            throw new UnsupportedOperationException();
        } else {
            return destFactor;
        }
    }

    private DepthTestFunction toDepthTest(DepthFunction depthState) {
        return switch (depthState) {
            // NEVER, NOT_EQUAL and GREATER_OR_EQUAL have no mapped depth test and throw.
            case NEVER -> throw new UnsupportedOperationException();
            case LESS -> DepthTestFunction.LESS_DEPTH_TEST;
            case EQUAL -> DepthTestFunction.EQUAL_DEPTH_TEST;
            case LESS_OR_EQUAL -> DepthTestFunction.LEQUAL_DEPTH_TEST;
            case GREATER -> DepthTestFunction.GREATER_DEPTH_TEST;
            case NOT_EQUAL -> throw new UnsupportedOperationException();
            case GREATER_OR_EQUAL -> throw new UnsupportedOperationException();
            case ALWAYS -> DepthTestFunction.NO_DEPTH_TEST;
            // Any other constant also throws.
            default -> throw new UnsupportedOperationException();
        };
    }

}
