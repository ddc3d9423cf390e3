package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

/**
 * Transforms arc scene nodes into circle geometries for rendering.
 * <p>
 * Submits background and border geometries by delegating to node-specific circle wrappers.
 *
 * @see ArcSceneNode
 * @see ColorCircle
 * @see TexturedCircle
 */
public class CircleGeometrySubmitter {
    private static final FeatherAssert LOGGER = Assertions.forName("CircleGeometryDecomposer");

    /**
     * Submits geometry for the given scene node.
     * <p>
     * Submits both background and optional border geometries. Background brush routing:
     * <ul>
     *   <li>{@link SolidColor} → {@link ColorCircle}</li>
     *   <li>{@link TextureView} → {@link TexturedCircle}</li>
     * </ul>
     *
     * @param sceneCollector scene collector for geometry submission
     * @param data scene node to decompose
     */
    public void submit(ISceneCollector sceneCollector, ArcSceneNode data) {
        // The background is submitted before the border. The border ring is built at offsetZ + 0.1
        // so that it lands in front of the background.
        submitBackground(sceneCollector, data);
        submitBorder(sceneCollector, data);
    }

    private void submitBackground(ISceneCollector sceneCollector, ArcSceneNode data) {
        Marker5 backgroundBrush = data.style.backgroundBrush;

        // A missing background brush submits nothing here, but submitBorder still runs.
        if (backgroundBrush == null) return;

        boolean isColorGeometry = backgroundBrush instanceof SolidColor;
        if (isColorGeometry) {
            sceneCollector.submitGeometry(new ColorCircle(
                    data.state,
                    data.transform,
                    data.offsetX,
                    data.offsetY,
                    data.offsetZ,
                    data.radius,
                    data.hollowRatio,
                    data.startDegrees,
                    data.sweepDegrees,
                    backgroundBrush
            ));
            return;
        }

        boolean isTexturedGeometry = backgroundBrush instanceof TextureView;
        if (isTexturedGeometry) {
            sceneCollector.submitGeometry(new TexturedCircle(
                    data.state,
                    data.transform,
                    data.offsetX,
                    data.offsetY,
                    data.offsetZ,
                    data.radius,
                    data.hollowRatio,
                    data.startDegrees,
                    data.sweepDegrees,
                    backgroundBrush
            ));
            return;
        }

        // Any brush other than SolidColor or TextureView is reported through fail, and no
        // background is submitted.
        LOGGER.fail("Unsupported brush type: {}", backgroundBrush);
    }

    private void submitBorder(ISceneCollector sceneCollector, ArcSceneNode data) {
        if (data.style.borderBrush == null) return;
        // Only an exact thickness of 0.0f skips the border. Only SolidColor borders are drawn.
        if (data.style.borderThickness == 0.0f) return;
        if (!(data.style.borderBrush instanceof SolidColor)) {
            LOGGER.fail("Unsupported border brush type: {}", data.style.borderBrush);
            return;
        }

        SolidColor borderBrush = (SolidColor) data.style.borderBrush;
        float borderThickness = data.style.borderThickness;
        // The ring is centred on the node's edge. With radius 10 and thickness 4, borderRadius is
        // 12 and the hollow ratio is (12 - 4) / 12 ≈ 0.667, so the ring spans 8 to 12. Math.min
        // keeps the ratio at 0 or above. With radius 1 and thickness 4, borderRadius is 3 and the
        // ratio is 0, which gives a filled disc.
        float borderRadius = data.radius + (borderThickness / 2.0f);

        // Offset the border slightly in Z so it sits in front of the background
        ColorCircle borderCircle = new ColorCircle(
                data.state,
                data.transform,
                data.offsetX,
                data.offsetY,
                data.offsetZ + 0.1f,
                borderRadius,
                (borderRadius - Math.min(borderThickness, borderRadius)) / borderRadius,
                data.startDegrees,
                data.sweepDegrees,
                borderBrush
        );

        sceneCollector.submitGeometry(borderCircle);
    }
}
