/*
 * Routes each batch item, by its runtime type, to one of several decomposers or renderers built in
 * the injected constructor. One submit overload feeds a SceneCollector, and the other draws
 * directly through a DrawCommandEncoder. In the encoder path, four renderers share a single linear
 * vertex pool, which clear() resets. close() closes only the two renderers that were given the
 * FrameExecutor.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Dispatches GUI batch data to the batcher that handles its type.
 */
@Singleton
public class GuiBatcher {
    private static final NamedPreconditions LOGGER = Assertions.assertThat("GuiBatcher");

    /**
     * The only renderer built without injected dependencies. It handles StyledLabel in the encoder
     * path.
     */
    private final TextRenderer cardBatcher = new TextRenderer();
    private final RectGeometryDecomposer textBatcher;
    private final RectBatcher itemBatcher;
    private final CircleGeometryDecomposer rectBatcher;
    private final CircleRenderer borderBatcher;
    private final ItemBatcher scissorBatcher;
    private final EntityBatcher blitBatcher;

    private final RadixSorter2 bufferPool = new RadixSorter2();
    /**
     * Sized 512 * 1024 = 524,288 and shared by the encoder-path renderers. It is reset only
     * through clear().
     */
    private final LinearBufferPool vertexBuffer = new LinearBufferPool(512 * 1024);

    @Inject
    public GuiBatcher(
            Provider<ColorCodes> effectRendererProvider,
            LayoutManager shaderLayoutManager,
            FrameExecutor frameExecutor
    ) {
        this.textBatcher = new RectGeometryDecomposer(effectRendererProvider);
        this.rectBatcher = new CircleGeometryDecomposer();
        this.itemBatcher = new RectBatcher(shaderLayoutManager);
        this.borderBatcher = new CircleRenderer(shaderLayoutManager);
        this.scissorBatcher = new ItemBatcher(shaderLayoutManager, frameExecutor);
        this.blitBatcher = new EntityBatcher(shaderLayoutManager, frameExecutor);
    }

    /** The scissor text batcher. */
    public ItemBatcher getTextBatcher() {
        // Returns the ItemBatcher, which is the same instance that handles ItemRenderElement and
        // ScissorBatchData in the two submit overloads.
        return scissorBatcher;
    }

    /** The blit batcher. */
    public EntityBatcher getBlitBatcher() {
        return blitBatcher;
    }

    /**
     * Only the ItemBatcher and EntityBatcher built with the FrameExecutor are closed here.
     */
    public void close() {
        scissorBatcher.close();
        blitBatcher.close();
    }

    /** Resets the vertex buffer. */
    public void clear() {
        vertexBuffer.reset();
    }

    /**
     * Submits a data type to the Scene collector.
     * Unsupported types are logged.
     */
    public void submit(AbstractValueEvaluator data, SceneCollector collector) {
        // StyledLabel is tested first, so an object that is also a StyledElement goes straight to
        // submitGeometry. The branch order decides dispatch for types that overlap.
        if (data instanceof StyledLabel) {
            collector.submitGeometry((GeometryElement) (StyledLabel) data);
        } else if (data instanceof StyledElement) {
            textBatcher.decompose(collector, (StyledElement) data);
        } else if (data instanceof ThemedWidget) {
            rectBatcher.decompose(collector, (ThemedWidget) data);
        } else if (data instanceof ItemRenderElement) {
            scissorBatcher.render(collector, (ItemRenderElement) data);
        } else if (data instanceof EntityTextureQuad) {
            blitBatcher.submit(collector, (EntityTextureQuad) data);
        } else {
            // Unknown types are logged and dropped without an exception. A null item fails every
            // instanceof test and reaches this line, where getClass() throws NullPointerException.
            LOGGER.logFormat("Unsupported GuiBatchData type: {}", data.getClass());
        }
    }

    /**
     * Renders a data type immediately with the given encoder.
     * Unsupported types are logged.
     */
    public void submit(AbstractValueEvaluator data, DrawCommandEncoder encoder) {
        // The encoder path recognises a different set of types from the collector path;
        // StyledLabel is the only type handled in both.
        if (data instanceof StyledLabel) {
            cardBatcher.render((StyledLabel) data, encoder);
        } else if (data instanceof CardBatchData) {
            itemBatcher.batch(encoder, vertexBuffer, (CardBatchData) data);
        } else if (data instanceof BorderBatchData) {
            borderBatcher.render(encoder, vertexBuffer, (BorderBatchData) data);
        } else if (data instanceof ScissorBatchData) {
            scissorBatcher.submit(encoder, vertexBuffer, (ScissorBatchData) data);
        } else if (data instanceof BufferBatchData) {
            blitBatcher.render(encoder, vertexBuffer, (BufferBatchData) data);
        } else {
            LOGGER.logFormat("Unsupported GuiBatchData type: {}", data.getClass());
        }
    }
}
