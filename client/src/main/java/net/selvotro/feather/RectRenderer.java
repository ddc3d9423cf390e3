/*
 * Turns placed rectangles into draw commands. Each submit call looks up a pipeline for the
 * element's render layer, allocates room for four vertices and writes one textured quad. It then
 * looks up the texture binding and hands the submitter a BufferedDrawCommand carrying the given
 * capacity and base z index. Plain texture regions and sprites take separate paths because their
 * texture coordinates are stored differently.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.minecraft.class_287;
import net.minecraft.class_2960;

/**
 * Caches one pipeline per RenderLayer and one texture binding per texture id. Entries are never
 * removed. Array maps scan linearly, so they suit few distinct keys.
 */
public class RectRenderer {
    /**
     * Shader key used to get the layout for each new texture binding.
     */
    private final ShaderProgramKey bufferPool;
    private final Map<class_2960, ShaderProgramData> textures;
    private final LayoutManager textureFactory;
    private final Map<RenderLayer, RenderPipeline3> pipelines;

    public RectRenderer(LayoutManager layoutManager) {
        this.bufferPool = CoreShaders.getPositionTexColorShader();
        this.pipelines = new Object2ObjectArrayMap<>();
        this.textureFactory = layoutManager;
        this.textures = new Object2ObjectArrayMap<>();
    }

    public void submitRect(ItemSubmitter submitter, BatchBufferAllocator allocator, PlacedElement quad, TintedTextureRegion img, long capacity, float baseZindex) {
        var pipeline = getPipeline(quad.key);
        // Four vertices per call, matching the four corners written below.
        var bb = allocator.allocate("RectTexturedBuilder", pipeline, 4);
        writeRectVertices(bb, quad, img);
        var tb = getTexture(img.texture);
        var command = new BufferedDrawCommand(pipeline, tb, bb, capacity, baseZindex);
        submitter.submit(command);
    }

    public void submitMaterialRect(ItemSubmitter submitter, BatchBufferAllocator allocator, PlacedElement quad, TintedSprite entry, long capacity, float baseZindex) {
        var pipeline = getPipeline(quad.key);
        var slot = entry.sprite;
        // The sprite is uploaded before its UVs and texture location are read.
        slot.ensureUploaded();
        var bb = allocator.allocate("RectTexturedBuilder", pipeline, 4);
        VertexBuilder vertices = DrawHelper.getBuffer();
        // -1 packs every color bit set, giving sprite quads a white, fully opaque vertex color.
        vertices.colorPacked(-1);
        // Corners go (x, y+h), (x+w, y+h), (x+w, y), (x, y); the sprite's U0/U1 and V0/V1 are used
        // as absolute coordinates.
        vertices.position(quad.transform, quad.x, quad.y + quad.height, quad.z).texture(slot.getU0(), slot.getV1()).finish(bb);
        vertices.position(quad.transform, quad.x + quad.width, quad.y + quad.height, quad.z).texture(slot.getU1(), slot.getV1()).finish(bb);
        vertices.position(quad.transform, quad.x + quad.width, quad.y, quad.z).texture(slot.getU1(), slot.getV0()).finish(bb);
        vertices.position(quad.transform, quad.x, quad.y, quad.z).texture(slot.getU0(), slot.getV0()).finish(bb);
        var tb = getTexture(slot.getLocation());
        var command = new BufferedDrawCommand(pipeline, tb, bb, capacity, baseZindex);
        submitter.submit(command);
    }

    /**
     * Writes one quad with the region's packed color into bb; the caller must have allocated four
     * vertices in it.
     */
    public void writeRectVertices(class_287 bb, PlacedElement quad, TintedTextureRegion slot) {
        var color = slot.color;
        VertexBuilder vertices = DrawHelper.getBuffer();
        vertices.colorPacked(color);
        // Here u1 and v1 are extents added to u0 and v0. With u0 = 0.25 and u1 = 0.5, the right
        // edge samples u = 0.75. The corner order matches submitMaterialRect.
        vertices.position(quad.transform, quad.x, quad.y + quad.height, quad.z).texture(slot.u0, slot.v0 + slot.v1).finish(bb);
        vertices.position(quad.transform, quad.x + quad.width, quad.y + quad.height, quad.z).texture(slot.u0 + slot.u1, slot.v0 + slot.v1).finish(bb);
        vertices.position(quad.transform, quad.x + quad.width, quad.y, quad.z).texture(slot.u0 + slot.u1, slot.v0).finish(bb);
        vertices.position(quad.transform, quad.x, quad.y, quad.z).texture(slot.u0, slot.v0).finish(bb);
    }

    public ShaderProgramData getTexture(class_2960 texture) {
        return textures.computeIfAbsent(texture, texture2 -> {
            // A binding is made once per texture id and reused afterwards; each gets a layout for
            // the position-texture-color shader and samples that texture.
            var data = new ShaderProgramData(textureFactory.getLayout(bufferPool));
            data.setSamplerLocation(texture);
            return data;
        });
    }

    public RenderPipeline3 getPipeline(RenderLayer key) {
        return pipelines.computeIfAbsent(key, this::createPipeline);
    }

    private RenderPipeline3 createPipeline(RenderLayer key) {
        // Starts from the fill pipeline and overrides depth, blend and per-channel color write
        // from the layer; each distinct RenderLayer key builds its pipeline once.
        return RenderTypes2.getFillType().toBuilder()
                .setDepthState(key.kind)
                .setBlendState(key.category)
                .setColorWriteMask(key.mode.red, key.mode.green, key.mode.blue, key.mode.alpha)
                .build();
    }
}
