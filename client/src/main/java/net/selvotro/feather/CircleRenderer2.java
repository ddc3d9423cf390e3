/*
 * Draws a textured arc band by building pairs of outer and inner vertices and submitting them as a
 * BufferedDrawCommand. drawCircle resolves a render pipeline for the position's RenderLayer, sizes
 * the batch buffer from the sweep angle, fills it through buildVertices, then attaches cached
 * texture data for the texture identifier. Both caches fill lazily through computeIfAbsent and
 * nothing in this class removes entries, so each identifier and each RenderLayer is built once per
 * instance.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.minecraft.class_287;
import net.minecraft.class_2960;

public class CircleRenderer2 {

    /**
     * Shader key whose layout is fetched from textureManager each time a new texture entry is
     * created.
     */
    private final ShaderProgramKey allocator;
    private final Map<class_2960, ShaderProgramData> textureCache;
    private final LayoutManager textureManager;
    private final Map<RenderLayer, RenderPipeline3> renderTypeCache;

    public CircleRenderer2(LayoutManager textureManager) {
        this.allocator = CoreShaders.getPositionTexColorShader();
        this.renderTypeCache = new Object2ObjectArrayMap<>();
        this.textureManager = textureManager;
        this.textureCache = new Object2ObjectArrayMap<>();
    }

    /**
     * The shader data is built once per identifier and reused on later draws with the same
     * texture.
     */
    public ShaderProgramData getOrCreateTexture(class_2960 identifier) {
        return this.textureCache.computeIfAbsent(identifier, (id) -> {
            ShaderProgramData texture = new ShaderProgramData(this.textureManager.getLayout(this.allocator));
            texture.setSamplerLocation(id);
            return texture;
        });
    }

    public void drawCircle(ItemSubmitter itemSubmitter, BatchBufferAllocator allocator, ColoredPosition position, TintedTextureRegion texture, long order, float functionFactor) {
        RenderPipeline3 renderType = this.getRenderType(position.sprite);
        // position.alpha is the sweep angle in degrees, and the buffer needs one slot per vertex
        // emitted by buildVertices.
        int segments = this.getSegmentCount(position.alpha);
        BatchBufferBuilder builder = allocator.allocate("CircleTexturedBuilder", renderType, segments);
        this.buildVertices(builder, position, texture);
        ShaderProgramData texture1 = this.getOrCreateTexture(texture.texture);
        itemSubmitter.submit(new BufferedDrawCommand(renderType, texture1, builder, order, functionFactor));
    }

    /**
     * Two vertices per angle step, counting both ends: for 90 degrees, round(36 * 0.25) = 9 steps,
     * giving (9 + 1) * 2 = 20 vertices, which matches the i = 0..9 loop below.
     */
    private int getSegmentCount(float angleDegrees) {
        int baseSegments = Math.round(36.0F * (angleDegrees / 360.0F));
        return (baseSegments + 1) * 2;
    }

    private void buildVertices(class_287 builder, ColoredPosition position, TintedTextureRegion texture) {

        VertexBuilder vertexBuilder = DrawHelper.getBuffer();

        int baseSegments = 36;

        int col = texture.color;

        // position.red is the outer radius and position.green scales it down to the inner radius;
        // for example, red 10 and green 0.6 give an inner radius of 6.
        float ratio = position.red * position.green;
        float startAngleRad = (float) Math.toRadians(position.blue);
        float sweepAngleRad = (float) Math.toRadians(position.alpha);

        // This must match the step count used in getSegmentCount, or the vertex count will not
        // match the buffer size allocated in drawCircle.
        int segments = Math.round(36.0F * (position.alpha / 360.0F));
        float angleStep = sweepAngleRad / (float) segments;

        // The texture centre is u0 plus half of u1, so the outer ring samples an ellipse of
        // half-size u1/2 by v1/2 around that centre.
        float centerU = (texture.u1 / 2.0F) + texture.u0;
        float centerV = (texture.v1 / 2.0F) + texture.v0;

        for (int i = 0; i <= segments; i++) {
            float currentAngle = startAngleRad + angleStep * (float) i;
            float cosAngle = (float) Math.cos(currentAngle);
            float sinAngle = (float) Math.sin(currentAngle);

            float outerX = position.x + cosAngle * position.red;
            float outerY = position.y + sinAngle * position.red;
            vertexBuilder.position(position.transform, outerX, outerY, position.z)
                .texture((texture.u1 / 2.0F) * cosAngle + centerU, (texture.v1 / 2.0F) * sinAngle + centerV)
                .colorPacked(col)
                .finish(builder);

            float innerX = position.x + cosAngle * ratio;
            float innerY = position.y + sinAngle * ratio;
            // Inner texture coordinates are scaled by position.green, the same factor as the inner
            // radius, so the band maps to a matching ring of the texture.
            vertexBuilder.position(position.transform, innerX, innerY, position.z)
                .texture(
                    (texture.u1 / 2.0F) * cosAngle * position.green + centerU,
                    (texture.v1 / 2.0F) * sinAngle * position.green + centerV
                )
                .colorPacked(col)
                .finish(builder);
        }
    }

    public RenderPipeline3 getRenderType(RenderLayer kind) {
        return this.renderTypeCache.computeIfAbsent(kind, this::createRenderType);
    }

    /**
     * Starts from the fill pipeline and overrides its primitive type, depth state (kind.kind),
     * blend state (kind.category) and per-channel colour write mask (kind.mode).
     */
    private RenderPipeline3 createRenderType(RenderLayer kind) {
        return RenderTypes2.getFillType().toBuilder()
            .setPrimitiveType(RhiBridge.toPrimitiveType(VertexFormats.FormatHolders.positionTexFormatHolder.vertexFormat))
            .setDepthState(kind.kind)
            .setBlendState(kind.category)
            .setColorWriteMask(kind.mode.red, kind.mode.green, kind.mode.blue, kind.mode.alpha)
            .build();
    }
}
