/*
 * Runs a one-time flow pipeline warmup from repeated calls to warmUp. The first call queues
 * asynchronous shader preprocessing of the draw-list materials together with the flow pipeline.
 * The thirtieth call builds an offscreen 400 by 64 panel holding one styled element per visual
 * variant. Later calls keep passing that panel's render target to the GPU check for scheduling
 * until the check declines or no target exists, and then the panel is closed and dropped. All
 * progress lives in static fields, so the sequence runs once per class load.
 */
package net.selvotro.feather;

import java.util.Arrays;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Warms the flow pipelines by rendering an offscreen panel that holds one element per style variant.
 */
final class FlowPipelineWarmup {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("FlowPipelineWarmup");

    /** Number of calls to wait before the warmup panel is created. */
    private static final int WARMUP_THRESHOLD = 30;

    /** Stylesheet for the warmup panel's elements. */
    private static final String WARMUP_CSS = String.join("\n",
        // Background swatches.
        ".warm { position: absolute; top: 0px; width: 32px; height: 24px; }",
        ".solid { left: 0px; background: #ffffff; border-radius: 4px; }",
        ".linear { left: 40px; background: linear-gradient(to bottom, #111111, #222222); border-radius: 6px; }",
        ".radial { left: 80px; background: radial-gradient(circle, #ffffff, #000000); }",
        ".ring { left: 120px; border: 1px solid #ffffff; border-radius: 8px; }",
        ".shadow { left: 160px; background: #333333; box-shadow: 0px 2px 6px rgba(0, 0, 0, .5); }",
        ".faded { left: 200px; opacity: .5; background: #444444; }",
        ".clip { left: 240px; overflow: hidden; border-radius: 8px; background: #555555; }",
        ".corner { position: absolute; top: 0px; left: 0px; width: 8px; height: 8px; background: #ff0000; }",
        // Text.
        ".label { left: 280px; width: 64px; font-size: 12px; color: #ffffff; }"
    );

    /**
     * Counts calls while no panel has been attempted. Because of the short-circuit below, it stops
     * increasing once warmupAttempted is true.
     */
    private static int frameCounter;
    /**
     * Set before the readiness check, so if services are not ready on the first call, the
     * preprocessing is never attempted again.
     */
    private static boolean pipelineReplayed;
    /**
     * Set before creation, so a creation that returns null or throws is not retried.
     */
    private static boolean warmupAttempted;
    /**
     * Non-null only from successful creation until the final cleanup in warmUp.
     */
    private static @Nullable WarmupPanel warmupPanel;

    private FlowPipelineWarmup() {
    }

    static void warmUp(RenderQueue2 queue2) {
        WarmupPanel current = warmupPanel;
        if (current != null) {
            // While the panel still has a pending resume, the call ends here. That also skips the
            // preprocessing and counter steps below.
            if (current.isResumeRequested()) {
                return;
            }
            FlowCompositor compositor = current.getOrCreateRenderTarget();
            // A true result keeps the panel for another call. False, or a missing target, falls
            // through to cleanup.
            if (compositor != null && FlowGpuCheck.tryScheduleWarmUp(queue2, compositor)) {
                return;
            }
            // Nothing left to schedule: discard the warmup panel.
            warmupPanel = null;
            current.close();
            LOGGER.info("Flow pipelines warmed");
            return;
        }

        if (!pipelineReplayed) {
            pipelineReplayed = true;
            if (GuiceServices.isReady()) {
                ShaderProgramKey[] keys = DrawListRenderer.getMaterials();
                // Preprocess the draw list materials together with the flow pipeline.
                keys = Arrays.copyOf(keys, keys.length + 1);
                keys[keys.length - 1] = FlowLayer.getFlowPipeline();
                GuiceServices.getInstance(ShaderManager.class).preprocessAsync(keys);
            }
        }

        // Only build the warmup panel once, after the threshold has been reached.
        if (warmupAttempted || ++frameCounter < WARMUP_THRESHOLD) {
            return;
        }
        warmupAttempted = true;
        try {
            // A null result leaves warmupPanel null, so later calls return at the threshold check.
            warmupPanel = createWarmupPanel();
        } catch (RuntimeException e) {
            // Only RuntimeException is caught and logged; warmupAttempted stays true, so no retry
            // follows.
            LOGGER.error("Couldn't warm flow pipelines", e);
        }
    }

    private static @Nullable WarmupPanel createWarmupPanel() {
        WarmupPanel panel = new WarmupPanel();
        // Without a render target the panel is closed before any styling work, and creation yields
        // null.
        if (panel.getOrCreateRenderTarget() == null) {
            panel.close();
            return null;
        }

        Stylesheet stylesheet = StyleCompiler.compile(
            "dawn:flow-warmup.css",
            WARMUP_CSS,
            id -> {
                throw new AttributeException("no imports");
            }
        );
        // The rules are applied to the root first; the nodes attached afterwards match them by
        // class name.
        stylesheet.apply(panel.getRoot());

        // Solid, Vertical gradient, Radial gradient, Border+radius, Shadow, Opacity, Overflow + clip.
        for (String name : new String[] {"solid", "linear", "radial", "ring", "shadow", "faded"}) {
            panel.attachNode(createSwatch(name));
        }
        Box clipped = createSwatch("clip");
        // The corner square is a child of the clipped, rounded box, so the overflow clip actually
        // has content to cut.
        Box corner = new Box("corner");
        corner.getStyleSet().addName("corner");
        clipped.addChild(corner);
        panel.attachNode(clipped);

        // Text.
        TextElement label = new TextElement(TextSequence.of("Warm 123"), false);
        // "warm" supplies absolute positioning at the top, and "label" overrides the left offset
        // and width.
        label.getStyleSet().addName("warm");
        label.getStyleSet().addName("label");
        panel.attachNode(label);

        // The panel starts suspended with a pending resume, and warmUp waits while
        // isResumeRequested reports true.
        panel.suspend();
        panel.requestResume();
        return panel;
    }

    private static Box createSwatch(String klass) {
        Box box = new Box(klass);
        box.getStyleSet().addName("warm");
        box.getStyleSet().addName(klass);
        return box;
    }

    static final class WarmupPanel extends RenderScene {

        WarmupPanel() {
            // The content fits: the label ends at 280 + 64 = 344 px wide, and the tallest swatch
            // is 24 px.
            resize(400, 64);
        }
    }
}
