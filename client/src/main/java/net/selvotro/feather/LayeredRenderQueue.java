package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Buffers three groups of elements during a frame and replays them at z-layers placed past the deepest world depth
 * recorded from the frame's scene submissions.
 * <p>
 * The concrete draw of each {@link Scalable} is delegated to a {@link Drawer}. Stateful per frame, not thread-safe.
 */
final class LayeredRenderQueue {
    private final List<Scalable> primaryElements = new ArrayList<>();
    private final List<Scalable> secondaryElements = new ArrayList<>();
    private final List<Scalable> tertiaryElements = new ArrayList<>();
    private final DepthTrackingCollector sceneCollector = new DepthTrackingCollector();

    /**
     * Starts a frame: clears the frame's elements, rebinds the downstream collector, and resets the depth bound.
     *
     * @return a context with the same vanilla context and matrix stack as {@code context}, but whose scene
     *         collector both forwards and measures, so the caller draws against it.
     */
    GuiContext beginCollection(GuiContext context) {
        this.primaryElements.clear();
        this.secondaryElements.clear();
        this.tertiaryElements.clear();
        // Submissions are forwarded to the caller's collector only while this frame is open;
        // drawLayers sets it back to null.
        this.sceneCollector.downstream = context.getSceneCollector();
        // Negative infinity marks "no depth recorded yet", so computeZLayer returns minZLayer for
        // a frame with no measured submissions.
        this.sceneCollector.maxDepth = Float.NEGATIVE_INFINITY;
        return new GuiContext(context.getVanillaContext(), context.getMatrixStack(), this.sceneCollector);
    }

    void addPrimary(Scalable element) {
        this.primaryElements.add(element);
    }

    void addSecondary(Scalable element) {
        this.secondaryElements.add(element);
    }

    void addTertiary(Scalable element) {
        this.tertiaryElements.add(element);
    }

    /**
     * Replays every buffered element at successive z-layers and clears the frame. Primary elements are drawn through
     * the measuring collector; secondary and tertiary elements share the following layer and are drawn with
     * {@code context}.
     *
     * @param context  the frame's draw context
     * @param minZLayer the first layer to use
     * @param drawer   replays each format's elements
     */
    void drawLayers(GuiContext context, int minZLayer, Drawer drawer) {
        ZLayerMatrixStack matrixStack = context.getMatrixStack();
        matrixStack.pushMatrix();
        try {
            // Primary elements draw through the measuring collector, so their depths raise
            // maxDepth before the second layer is chosen.
            GuiContext tracked = new GuiContext(context.getVanillaContext(), matrixStack, this.sceneCollector);

            matrixStack.setZLayer(computeZLayer(minZLayer));
            for (int ind = 0, size = this.primaryElements.size(); ind < size; ind++) {
                drawer.drawPrimary(tracked, this.primaryElements.get(ind));
            }

            // Starting from the current layer keeps the second layer at or above the primary one,
            // and past anything the primaries submitted.
            matrixStack.setZLayer(computeZLayer(matrixStack.getZLayer()));
            for (int ind = 0, size = this.secondaryElements.size(); ind < size; ind++) {
                // Secondary and tertiary elements use the given context, not the measuring one,
                // and share a single layer.
                drawer.drawSecondary(context, this.secondaryElements.get(ind));
            }
            for (int ind = 0, size = this.tertiaryElements.size(); ind < size; ind++) {
                drawer.drawTertiary(context, this.tertiaryElements.get(ind));
            }
        } finally {
            // Runs even if a drawer throws, so the matrix stack stays balanced and the next frame
            // starts with empty lists.
            matrixStack.popMatrix();
            this.primaryElements.clear();
            this.secondaryElements.clear();
            this.tertiaryElements.clear();
            // Until the next beginCollection, submissions are still measured but go nowhere.
            this.sceneCollector.downstream = null;
        }
    }

    /**
     * Places the next z-layer one whole layer past the deepest depth recorded this frame, rounded up, and never
     * below {@code minZLayer}.
     *
     * @return minZLayer when the frame recorded no world depth to bound
     */
    int computeZLayer(int minZLayer) {
        float max = this.sceneCollector.maxDepth;

        if (max == Float.NEGATIVE_INFINITY) {
            return minZLayer;
        }

        // Example: max 3.2 gives ceil 4 + 1 = 5. Max -2.5 gives -2 + 1 = -1, so a larger minZLayer
        // wins.
        return Math.max(minZLayer, (int) Math.ceil(max) + 1);
    }

    /**
     * Draws one frame's buffered elements, one callback per group.
     */
    interface Drawer {
        void drawPrimary(GuiContext context, Scalable element);

        void drawSecondary(GuiContext context, Scalable element);

        void drawTertiary(GuiContext context, Scalable element);
    }

    /**
     * A scene collector that forwards everything downstream and measures the greatest world depth submitted.
     */
    static final class DepthTrackingCollector implements ISceneCollector {
        /**
         * Null between frames; submissions are then only measured.
         */
        @Nullable
        ISceneCollector downstream;
        float maxDepth = Float.NEGATIVE_INFINITY;

        @Override
        public void submit(ISceneData data) {
            this.updateMaxDepth(data);

            if (this.downstream != null) {
                this.downstream.submit(data);
            }
        }

        @Override
        public void submitGeometry(IGeometryData data) {
            this.updateMaxDepth(data);

            if (this.downstream != null) {
                this.downstream.submitGeometry(data);
            }
        }

        private void updateMaxDepth(Object data) {
            float depth;

            // Only these three types carry a depth. Any other data is forwarded but does not move
            // the layer.
            if (data instanceof ItemStackRenderData) {
                depth = ItemBatchRenderer.depthOf((ItemStackRenderData) data);
            } else if (data instanceof OffsetTransform) {
                depth = ((OffsetTransform) data).computeTransformed();
            } else if (data instanceof DeferredGeometry) {
                depth = ((DeferredGeometry) data).getSortDepth();
            } else {
                return;
            }

            // A NaN depth never compares greater, so it never raises maxDepth.
            if (depth > this.maxDepth) {
                this.maxDepth = depth;
            }
        }
    }
}
