/*
 * Routes GUI render data to a set of batchers by runtime type, in two phases: collect hands scene
 * data to an ISceneCollector, and draw records geometry into a RenderBackend. The batchers that
 * draw takes through draw share one LinearBufferPool, and clear resets it. The constructor wires
 * the batchers to the injected CoreModule provider, LayoutManager and FrameExecutor. close
 * releases the two batchers that were built with the FrameExecutor.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class GuiBatchRenderer {
    private static final FeatherAssert LOGGER = Assertions.forName("GuiBatcher");

    private final ItemBatchRenderer rectBatch;
    private final GeometryBatcher3 textBatch;
    private final TextBatcher geometryBatch = new TextBatcher();
    private final CircleBatcher imageBatch;
    private final CircleGeometrySubmitter shapeBatch;
    private final EntityBatcher itemBatch;
    private final RectGeometryDecomposer coreBatch;
    /**
     * The pool is handed to four of the batchers in draw, so every such draw call writes into this
     * one pool; 512 << 10 is 524288.
     */
    private final LinearBufferPool bufferPool = new LinearBufferPool(512 << 10);

    @Inject
    public GuiBatchRenderer(Provider<CoreModule> core, LayoutManager layoutManager, FrameExecutor frameExecutor) {
        this.coreBatch = new RectGeometryDecomposer(core);
        this.shapeBatch = new CircleGeometrySubmitter();
        this.textBatch = new GeometryBatcher3(layoutManager);
        this.imageBatch = new CircleBatcher(layoutManager);
        this.rectBatch = new ItemBatchRenderer(layoutManager, frameExecutor);
        this.itemBatch = new EntityBatcher(layoutManager, frameExecutor);
    }

    public ItemBatchRenderer getRectBatch() {
        return this.rectBatch;
    }

    public GeometryBatcher3 getTextBatch() {
        return this.textBatch;
    }

    public TextBatcher getGeometryBatch() {
        return this.geometryBatch;
    }

    public LinearBufferPool getBufferPool() {
        return this.bufferPool;
    }

    public EntityBatcher getItemBatch() {
        return this.itemBatch;
    }

    /**
     * Only rectBatch and itemBatch are closed here; this class makes no close call on the other
     * batchers.
     */
    public void close() {
        this.rectBatch.close();
        this.itemBatch.close();
    }

    /**
     * Resets the one pool that draw passes to textBatch, imageBatch, rectBatch and itemBatch.
     */
    public void clear() {
        this.bufferPool.reset();
    }

    public void collect(OffsetTransform data, ISceneCollector collector) {
        // Text data is given to the collector as geometry directly, with no batcher involved. The
        // other four types each go to the batcher that handles that type; for example, an
        // ArcSceneNode goes to shapeBatch. Any other type is reported through LOGGER.fail with its
        // class.
        if (data instanceof TextElement2 text)
            collector.submitGeometry(text);
        else if (data instanceof BackgroundRenderCommand core)
            this.coreBatch.decompose(collector, core);
        else if (data instanceof ArcSceneNode shape)
            this.shapeBatch.submit(collector, shape);
        else if (data instanceof ItemStackRenderData rect)
            this.rectBatch.submitItem(collector, rect);
        else if (data instanceof EntityRenderScene item)
            this.itemBatch.submit(collector, item);
        else
            LOGGER.fail("Unsupported GuiBatchData type: {}", data.getClass());
    }

    public void draw(OffsetTransform data, RenderBackend cmdList) {
        // The first matching type wins. Text here goes to geometryBatch, the only call in this
        // method that takes no buffer pool. GuiQuad, ArcGeometry, AtlasQuadGeometry and
        // GuiSpriteGeometry go to textBatch, imageBatch, rectBatch and itemBatch together with the
        // shared pool.
        if (data instanceof TextElement2 text)
            this.geometryBatch.renderText(text, cmdList);
        else if (data instanceof GuiQuad text)
            this.textBatch.submit(cmdList, this.bufferPool, text);
        else if (data instanceof ArcGeometry image)
            this.imageBatch.draw(cmdList, this.bufferPool, image);
        else if (data instanceof AtlasQuadGeometry rect)
            this.rectBatch.draw(cmdList, this.bufferPool, rect);
        else if (data instanceof GuiSpriteGeometry item)
            this.itemBatch.renderGeometry(cmdList, this.bufferPool, item);
        else
            LOGGER.fail("Unsupported GuiBatchData type: {}", data.getClass());
    }
}
