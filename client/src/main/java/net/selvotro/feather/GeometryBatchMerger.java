/*
 * Groups consecutive geometry into runs that share drawing state and issues one merged draw per
 * run through the matching batcher; single items and unmergeable ones go to a caller-supplied
 * fallback. drawGeometries enters the recursive drawRuns, which flattens nested groups up to a
 * depth cap and chooses the run rule by geometry kind: atlas quads and sprites, hitboxes, deferred
 * vertices, text, and batchable GUI rects. Rect runs go through drawMergedRects, which takes a
 * buffer from the pool, fills it or replays cached vertices, then binds the pipeline and program
 * and draws. pipelineFor keeps its memo in instance fields between calls.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.class_287;

public class GeometryBatchMerger {

    private static final FeatherAssert logger = Assertions.forName("FBatchMerger");

    /** Cap on nested MergedGeometryGroup depth; exceeding it is reported as a likely cyclic group. */
    private static final int MAX_GROUP_DEPTH = 16;

    /**
     * The per-kind batchers receive the merged runs; the pool supplies vertex buffers for rect
     * runs and is also passed to the item and entity batchers.
     */
    private final ColorRectRenderer colorRectBatcher;
    private final TexturedRectRenderer texturedRectBatcher;
    private final OutlineRectRenderer outlineRectBatcher;
    private final TextBatcher textBatcher;
    private final ItemBatchRenderer itemBatcher;
    private final EntityBatcher entityBatcher;
    private final HitboxRenderer hitboxBatcher;
    private final DeferredVertexBatcher deferredVertexBatcher;
    private final LinearBufferPool bufferPool;

    /**
     * Stores rect-run vertices, or replays them, only while profiling counters are enabled; see
     * drawMergedRects.
     */
    private final GeometryBatcher2 geometryCache = new GeometryBatcher2();

    /**
     * Last guiState and textured flag seen by pipelineFor, with the pipeline built for them; the
     * state is compared by reference, so an equal but distinct RenderState builds the pipeline
     * again.
     */
    private RenderState cachedGuiState;
    private boolean cachedTextured;
    private RenderPipeline3 cachedPipeline;

    public GeometryBatchMerger(
        ColorRectRenderer colorRectBatcher,
        TexturedRectRenderer texturedRectBatcher,
        OutlineRectRenderer outlineRectBatcher,
        TextBatcher textBatcher,
        ItemBatchRenderer itemBatcher,
        EntityBatcher entityBatcher,
        HitboxRenderer hitboxBatcher,
        DeferredVertexBatcher deferredVertexBatcher,
        LinearBufferPool bufferPool) {
        this.colorRectBatcher = colorRectBatcher;
        this.texturedRectBatcher = texturedRectBatcher;
        this.outlineRectBatcher = outlineRectBatcher;
        this.textBatcher = textBatcher;
        this.itemBatcher = itemBatcher;
        this.entityBatcher = entityBatcher;
        this.hitboxBatcher = hitboxBatcher;
        this.deferredVertexBatcher = deferredVertexBatcher;
        this.bufferPool = bufferPool;
    }

    /**
     * Batch-draws {@code geometryList} on {@code cmdList}. Geometry that does not join a run of two or more is handed to
     * {@code fallbackDispatch}; runs are drawn merged, in submission order.
     *
     * @return number of draw calls issued
     */
    public int drawGeometries(List<IGeometryData> geometryList, RenderBackend cmdList, Consumer<IGeometryData> fallbackDispatch) {
        // Depth starts at 0, so groups nested at depths 0 through 15 are flattened, and a group
        // met at depth 16 is skipped.
        return drawRuns(geometryList, cmdList, fallbackDispatch, 0);
    }

    /**
     * The count adds 1 per merged run and 1 per fallback dispatch, plus the counts of recursed
     * groups; a skipped group adds 0.
     */
    private int drawRuns(List<IGeometryData> geometryList, RenderBackend cmdList, Consumer<IGeometryData> fallbackDispatch, int groupDepth) {
        int drawCalls = 0;
        int i = 0;
        // Every branch advances i by at least one before continuing, which is what ends the loop.
        while (i < geometryList.size()) {
            IGeometryData current = geometryList.get(i);

            // Groups are flattened so their leaves join the runs.
            if (current instanceof GeometryGroup) {
                if (groupDepth >= MAX_GROUP_DEPTH) {
                    // Past the cap the group is skipped and reported.
                    logger.fail("MergedGeometryGroup nesting exceeds {}: cyclic group?", MAX_GROUP_DEPTH);
                    // The skipped group's items are neither drawn nor sent to the fallback.
                    i++;
                    continue;
                }
                // The recursive call works on the group's own list, so a group's items form runs
                // only among themselves; no run crosses the group's edge.
                drawCalls += drawRuns(((GeometryGroup) current).getItems(), cmdList, fallbackDispatch,
                    groupDepth + 1);
                i++;
                continue;
            }

            // Item and entity geometry merge while class, atlas view and atlas state match.
            if (current instanceof AtlasQuadGeometry || current instanceof GuiSpriteGeometry) {
                // The run needs the exact same class, not just instanceof, plus equal atlas view
                // and state (null matches null); for A, A, B, A it yields runs of 2, 1 and 1.
                Class<?> runClass = current.getClass();
                TextureView2 atlasView = atlasViewOf(current);
                RenderState atlasState = atlasStateOf(current);
                int runStart = i;
                i++;
                while (i < geometryList.size()) {
                    IGeometryData next = geometryList.get(i);
                    if (next.getClass() != runClass) break;
                    if (!Objects.equals(atlasViewOf(next), atlasView)
                        || !Objects.equals(atlasStateOf(next), atlasState)) break;
                    i++;
                }
                // runLength is at least 1 because i advanced once; a lone item still counts as one
                // draw call, made through the fallback.
                int runLength = i - runStart;
                drawCalls++;
                if (runLength == 1) {
                    fallbackDispatch.accept(current);
                } else if (current instanceof AtlasQuadGeometry) {
                    traceRun("ItemGeometryData", runLength);
                    itemBatcher.drawRange(cmdList, bufferPool, geometryList, runStart, runLength);
                } else {
                    traceRun("EntityGeometryData", runLength);
                    entityBatcher.renderGeometries(cmdList, bufferPool, geometryList, runStart, runLength);
                }
                continue;
            }

            // Consecutive hitbox geometry merges into one draw.
            if (current instanceof HitboxGeometry) {
                int runStart = i;
                // The do-while takes the first hitbox unconditionally; instanceof lets hitbox
                // subclasses join the same run.
                do {
                    i++;
                } while (i < geometryList.size() && geometryList.get(i) instanceof HitboxGeometry);
                int runLength = i - runStart;
                drawCalls++;
                if (runLength == 1) {
                    fallbackDispatch.accept(current);
                } else {
                    traceRun("HitboxGeometry", runLength);
                    hitboxBatcher.drawMergedGeometry(geometryList, runStart, runLength, cmdList);
                }
                continue;
            }

            // Deferred vertex geometry merges while pipeline and program match and the pipeline takes merged vertices.
            if (current instanceof DeferredGeometry) {
                DeferredGeometry firstDv = (DeferredGeometry) current;
                // Pipeline and program are compared by reference, so only the very same objects
                // extend the run.
                RenderPipeline3 dvPipeline = firstDv.getPipeline();
                ShaderProgramData dvProgram = firstDv.getProgramData();
                int runStart = i;
                i++;
                while (i < geometryList.size()) {
                    IGeometryData next = geometryList.get(i);
                    if (next instanceof DeferredGeometry
                        && ((DeferredGeometry) next).getPipeline() == dvPipeline
                        && ((DeferredGeometry) next).getProgramData() == dvProgram) {
                        i++;
                    } else break;
                }
                int runLength = i - runStart;
                // A single item, or a run whose pipeline is not QUADS or TRIANGLES, is dispatched
                // item by item and counts one draw each: three such items give three draw calls.
                if (runLength > 1 && isMergeablePipeline(dvPipeline)) {
                    traceRun("DeferredVertexGeometry", runLength);
                    deferredVertexBatcher.appendMergedGeometry(geometryList, runStart, runLength, cmdList);
                    drawCalls++;
                } else {
                    for (int k = runStart; k < runStart + runLength; k++) {
                        fallbackDispatch.accept(geometryList.get(k));
                        drawCalls++;
                    }
                }
                continue;
            }

            // Text, textured rects whose brush is not a TextureView, and other kinds land here;
            // only text forms runs.
            if (!isBatchable(current)) {
                // Text merges while its family matches.
                if (current instanceof TextElement2) {
                    // The run continues while the integer family is equal and the states are
                    // equal.
                    int family = textFamilyOf((TextElement2) current);
                    int textRunStart = i;
                    i++;
                    // Each later element is compared with the first element's state. When states
                    // are equal their hash codes match, so the family check comes down to both
                    // having, or both lacking, a background brush.
                    while (i < geometryList.size()
                        && geometryList.get(i) instanceof TextElement2
                        && textFamilyOf((TextElement2) geometryList.get(i)) == family
                        && Objects.equals(((TextElement2) geometryList.get(i)).state, ((TextElement2) current).state)) {
                        i++;
                    }
                    int textRunLength = i - textRunStart;
                    drawCalls++;
                    if (textRunLength == 1) {
                        fallbackDispatch.accept(current);
                    } else {
                        traceRun("TextData", textRunLength);
                        drawTextRun(geometryList, textRunStart, textRunLength, cmdList);
                    }
                    continue;
                }
                // Anything else that is not batchable is drawn on its own through the fallback.
                fallbackDispatch.accept(current);
                drawCalls++;
                i++;
                continue;
            }

            // isBatchable has passed, so current is a color rect, a TextureView-textured rect or a
            // rounded rect.
            GuiQuad firstRect = (GuiQuad) current;
            RenderPipeline3 runPipeline = pipelineFor(firstRect);
            Object runTexture = textureKeyOf(firstRect);
            Class<?> runClass = current.getClass();

            int runStart = i;
            i++;
            // The run goes on while the class is exactly the same, the next item is batchable, the
            // pipeline is the same object and the texture key is equal; untextured rects share one
            // key, so for them only the pipeline decides.
            while (i < geometryList.size()) {
                IGeometryData next = geometryList.get(i);
                if (next.getClass() != runClass || !isBatchable(next)) break;
                GuiQuad nextRect = (GuiQuad) next;
                if (pipelineFor(nextRect) != runPipeline
                    || !Objects.equals(textureKeyOf(nextRect), runTexture)) break;
                i++;
            }

            int runLength = i - runStart;
            drawCalls++;

            // The draw call was counted above; a lone rect goes to the fallback instead of a
            // merged buffer.
            if (runLength == 1) {
                fallbackDispatch.accept(firstRect);
                continue;
            }

            drawMergedRects(geometryList, runStart, runLength, runPipeline, runClass, cmdList);
        }
        return drawCalls;
    }

    /**
     * Callers pass only the two atlas kinds; any other type fails the cast with
     * ClassCastException.
     */
    private static TextureView2 atlasViewOf(IGeometryData g) {
        return g instanceof AtlasQuadGeometry
            ? ((AtlasQuadGeometry) g).atlasView
            : ((GuiSpriteGeometry) g).atlasView;
    }

    private static RenderState atlasStateOf(IGeometryData g) {
        return g instanceof AtlasQuadGeometry
            ? ((AtlasQuadGeometry) g).guiState
            : ((GuiSpriteGeometry) g).guiState;
    }

    /** Only QUADS and TRIANGLES pipelines take merged vertex runs. */
    private static boolean isMergeablePipeline(RenderPipeline3 pipeline) {
        PrimitiveType type = pipeline.primitiveType;
        return type == PrimitiveType.QUADS || type == PrimitiveType.TRIANGLES;
    }

    /** Merge family of a text element: its state plus whether its style has a background. */
    private static int textFamilyOf(TextElement2 text) {
        // With state hash h, a text element with a background gives h*31+1 and one without gives
        // h*31; int overflow wraps, so the value is still the same for equal inputs.
        return text.state.hashCode() * 31 + (text.style.backgroundBrush != null ? 1 : 0);
    }

    /** Records a merged run as a "MergedRun" entry when render-graph stats are enabled. */
    private static void traceRun(String kind, int count) {
        // The label is the kind followed by the count, so kind TextData with count 4 gives
        // "TextData x4".
        if (RenderGraphStats.isEnabled()) {
            CommandDebugRegistry.setGeometryContext(
                "MergedRun", kind + " x" + count, "FBatchMerger");
        }
    }

    /**
     * These are instanceof checks, so subclasses count as batchable, while the run loop still
     * demands the exact class.
     */
    private boolean isBatchable(IGeometryData geometry) {
        if (geometry instanceof ColorRectangle) return true;
        if (geometry instanceof TexturedRectElement) {
            // Only textured rects with a TextureView brush join a merge run.
            return ((TexturedRectElement) geometry).brush instanceof TextureView;
        }
        return geometry instanceof RoundedRect;
    }

    /** Memoizes the pipeline of the last guiState/textured pair. */
    private RenderPipeline3 pipelineFor(GuiQuad rect) {
        // Only consecutive rects with the same state object and textured flag hit the memo; each
        // miss replaces it.
        boolean textured = rect instanceof TexturedRectElement;
        if (rect.guiState == cachedGuiState && textured == cachedTextured) return cachedPipeline;
        RenderPipeline3 pipeline = buildPipeline(rect.guiState, textured);
        cachedGuiState = rect.guiState;
        cachedTextured = textured;
        cachedPipeline = pipeline;
        return pipeline;
    }

    RenderPipeline3 buildPipeline(RenderState guiState, boolean textured) {
        return textured ? texturedRectBatcher.getPipeline(guiState) : colorRectBatcher.getPipeline(guiState);
    }

    /** Texture key shared by all untextured rects. */
    private static final Object EMPTY_TEXTURE_KEY = new Object();

    /**
     * The cast is valid because isBatchable has already required a TextureView brush; keys are
     * compared with Objects.equals.
     */
    private Object textureKeyOf(GuiQuad rect) {
        if (rect instanceof TexturedRectElement) {
            return ((TextureView) ((TexturedRectElement) rect).brush).texture;
        }
        return EMPTY_TEXTURE_KEY;
    }

    /** Hands a text run to the text batcher. */
    void drawTextRun(List<IGeometryData> list, int start, int count, RenderBackend cmdList) {
        textBatcher.renderTextBatch(list, start, count, cmdList);
    }

    /** Writes a rect run into one buffer and issues a single draw for it. */
    void drawMergedRects(List<IGeometryData> list, int start, int count, RenderPipeline3 pipeline, Class<?> rectClass, RenderBackend cmdList) {
        // traceRun checks the stats flag itself; this outer check also avoids calling
        // getSimpleName when stats are off.
        if (RenderGraphStats.isEnabled()) {
            traceRun(rectClass.getSimpleName(), count);
        }
        // A rounded rect takes 44 × 4 = 176 vertices and any other rect 4, so 10 rounded rects
        // reserve 1760 vertices and 10 color rects reserve 40.
        int verticesPerItem = rectClass == RoundedRect.class ? 44 * 4 : 4;
        class_287 builder = bufferPool.allocate("FBatchMerger", pipeline, verticesPerItem * count);
        // With the geometry cache enabled, cached vertices are replayed; otherwise they are built and stored.
        boolean cache = ProfilingCounters.isEnabled();
        // When caching is off, or tryReplay finds nothing to replay, the vertices are built here,
        // and they are stored only when caching is on.
        if (!cache || !geometryCache.tryReplay(list, start, count, pipeline, builder)) {
            // The writer's vertex count is taken before filling, so cacheRun knows where this
            // run starts in a shared builder. It is 0 when the builder is not a
            // VertexBufferWriter.
            int startVertex = builder instanceof VertexBufferWriter ? ((VertexBufferWriter) builder).getVertexCount() : 0;
            fillRectVertices(builder, list, start, count, rectClass);
            if (cache) {
                geometryCache.cacheRun(list, start, count, pipeline, builder, startVertex);
            }
        }
        ShaderProgramData programData;
        // The first rect's texture stands for the whole run, because the run loop required equal
        // texture keys.
        if (rectClass == TexturedRectElement.class) {
            TexturedRectElement first = (TexturedRectElement) list.get(start);
            programData = texturedRectBatcher.getProgramForTexture(((TextureView) first.brush).texture);
        } else {
            programData = colorRectBatcher.getQuadBuffer();
        }
        // The pipeline and program are bound before drawBuffer, so the buffer is drawn with this
        // run's state.
        cmdList.setShader(pipeline);
        cmdList.bindRenderState(programData);
        cmdList.drawBuffer(builder);
    }

    private void fillRectVertices(class_287 builder, List<IGeometryData> list, int start, int count, Class<?> rectClass) {
        for (int i = start; i < start + count; i++) {
            GuiQuad rect = (GuiQuad) list.get(i);
            // The run class picks the fill for every rect, because all rects in a run share the
            // exact class.
            if (rectClass == ColorRectangle.class) {
                ColorRectangle colorRect = (ColorRectangle) rect;
                if (colorRect.brush instanceof SolidColor) {
                    SolidColor solid = (SolidColor) colorRect.brush;
                    // A solid brush's color has its alpha multiplied by the rect's opacity before
                    // the quad is written.
                    colorRectBatcher.fillQuad(builder, colorRect,
                        ColorUtil.multiplyAlpha(solid.color, colorRect.opacity));
                } else if (colorRect.brush instanceof CornerRadii2) {
                    colorRectBatcher.fillGradientQuad(builder, colorRect, (CornerRadii2) colorRect.brush);
                } else {
                    // A rect with any other brush is reported, and no vertices are written for it.
                    logger.fail("Unexpected brush type in merged ColorRectGeometry: {}",
                        colorRect.brush);
                }
            } else if (rectClass == RoundedRect.class) {
                outlineRectBatcher.buildOutline(builder, (RoundedRect) rect);
            } else {
                TexturedRectElement texturedRect = (TexturedRectElement) rect;
                texturedRectBatcher.appendRect(builder, texturedRect, (TextureView) texturedRect.brush);
            }
        }
    }
}
