package net.selvotro.feather;

import feather.lib.sentry.SentryLevel;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Locale;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.BufferUtils;

/**
 * Checks once per session whether Flow renders correctly on this GPU driver.
 *
 * <p>At startup an AMD driver with a known-bad major version fails the check. When enabled, a
 * probe draws the root layer's quad under a fixed scene point into a 1x1 texture and reads the
 * pixel back; anything but opaque white fails the check. A failure disables Flow for the session
 * and closes what it has open.</p>
 *
 * <p>The {@code -Dwish.flow.gpucheck} property selects the mode: {@code off} skips all checks,
 * {@code known-bad} and {@code fail} force a failure, and {@code always} runs the probe.</p>
 */
public final class FlowGpuCheck
{
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("FlowGpuCheck");
    private static final String PROPERTY_KEY = "wish.flow.gpucheck";

    /** Highest AMD driver major version treated as known-bad. */
    static final int MAX_KNOWN_BAD_MAJOR = 15;

    private static final GpuCheckTask GPU_CHECK_TASK = new GpuCheckTask();

    /**
     * Each flag latches for the session and is never cleared, except pendingFailureReport, which
     * reportPendingFailure consumes.
     */
    private static boolean startupChecked;
    private static boolean warmUpChecked;
    private static boolean sentryReported;
    private static volatile boolean failed;
    private static boolean pendingFailureReport;

    private FlowGpuCheck()
    {
    }

    /** True for the session once the GPU check fails. */
    public static boolean isFailed()
    {
        return failed;
    }

    /** Startup check against known-bad drivers. Runs only once. */
    public static void runStartupCheck()
    {
        if (startupChecked) {
            return;
        }
        // Set before the mode and GL checks, so a call made while DebugFlags is not yet
        // initialized ends the startup check for the session without retrying.
        startupChecked = true;

        final String mode = readModeProperty();

        if ("off".equals(mode) || !DebugFlags.isInitialized() || !DebugFlags.isOpenGl()) {
            return;
        }

        if ("known-bad".equals(mode)) {
            fail("known-bad driver, forced by -D" + PROPERTY_KEY + "=known-bad");
            return;
        }

        // A vendor or version string that cannot be parsed passes here; only a parsed AMD major of
        // 1 to 15 fails.
        if (isKnownBadDriver(GraphicsInfo.getVendor(), GraphicsInfo.getVersion())) {
            fail("known-bad driver");
        }
    }

    /**
     * Schedules the GPU check task on the render queue, at most once per session.
     *
     * @return true if the task was scheduled
     */
    static boolean tryScheduleWarmUp(RenderQueue2 queue, FlowCompositor compositor)
    {
        if (warmUpChecked || failed) {
            return false;
        }
        // Latched before the mode is read, so a skipped probe is never scheduled later in the
        // session.
        warmUpChecked = true;

        final String mode = readModeProperty();

        if ("off".equals(mode) || !DebugFlags.isOpenGl()) {
            // The GPU check is GL-only.
            return false;
        }

        if ("fail".equals(mode)) {
            fail("forced by -D" + PROPERTY_KEY + "=fail");
            return false;
        }

        // Only "always" reaches the probe; an empty or unknown mode stops here after the
        // forced-failure checks.
        if (!"always".equals(mode)) {
            return false;
        }

        final QuadGeometry quad = findProbeQuad(compositor);

        if (quad == null) {
            // The check needs a visible panel to prove the pipeline's output. Nothing to
            // probe does not fail the driver.
            LOG.info("Flow GPU check skipped: the warm-up root layer holds no drawn panel");
            return false;
        }

        // Handed to the task through a static field; onReadback clears it.
        probeQuad = quad;
        queue.enqueue(RenderPhase.GUI_START, GPU_CHECK_TASK, compositor);

        return true;
    }

    /** Runs the startup check and, once after a failure, closes the routed screens and Flow scenes. */
    static void reportPendingFailure()
    {
        // Runs first so a failure found by the startup check is reported in this same call.
        runStartupCheck();

        if (!pendingFailureReport) {
            return;
        }

        // Cleared before closing, so an exception from closeRouted does not repeat the report; the
        // finally still closes the Flow scenes.
        pendingFailureReport = false;

        try {
            GuiceServices.getInstance(WishScreenRouter.class).closeRouted();
        } finally {
            GuiceServices.getInstance(RetainedFlowSceneManager.class).closeAll("flow GPU check failed");
        }
    }

    /** True for an AMD driver whose major version is at most {@link #MAX_KNOWN_BAD_MAJOR}. */
    static boolean isKnownBadDriver(final @Nullable String vendor, final @Nullable String glVersionString)
    {
        if (!isAmdVendor(vendor)) {
            return false;
        }

        final int driverMajor = parseDriverMajor(glVersionString);

        // 0 means no parsed version. "Context 15.30" gives 15 and fails, "Context 16.1" gives 16
        // and passes, and a negative major never fails.
        return driverMajor > 0 && driverMajor <= MAX_KNOWN_BAD_MAJOR;
    }

    static boolean isAmdVendor(final @Nullable String vendor)
    {
        if (vendor == null) {
            return false;
        }

        final String v = vendor.toLowerCase(Locale.ROOT);

        // Substring match: any vendor string containing "amd" anywhere counts.
        return v.contains("ati technologies") || v.contains("amd") || v.contains("advanced micro devices");
    }

    /** Parses the driver major that follows the last {@code "Context "} in a GL version string, e.g.
     *  {@code "4.6.16462 Core Profile Context 15.30.10.1001"} -> 15. 0 when the string holds no
     *  such version. */
    static int parseDriverMajor(final @Nullable String glVersionString)
    {
        if (glVersionString == null) {
            return 0;
        }

        final String s = glVersionString.trim();
        final String marker = "Context ";
        // Last occurrence, so an earlier "Context " in the string is ignored.
        final int idx = s.lastIndexOf(marker);

        if (idx < 0) {
            return 0;
        }

        final String driver = s.substring(idx + marker.length()).trim();
        final int dot = driver.indexOf('.');

        // No dot, or a dot at the start, yields 0. A bare "15" with no dot therefore does not
        // parse.
        if (dot <= 0) {
            return 0;
        }

        try {
            return Integer.parseInt(driver.substring(0, dot));
        } catch (final NumberFormatException ignored) {
            return 0;
        }
    }

    /** The quad of the root layer drawn at the probe point, or null when the layer target holds no
     *  texture or the point falls outside it. */
    @Nullable
    private static QuadGeometry findProbeQuad(final FlowCompositor compositor)
    {
        final FlowCompositor.Layer root = compositor.getRootLayer();
        final FlowLayer target = root.target;
        final int[] texel = new int[2];

        if (target.isValid() && target.getHandle() != null
                && mapSceneToPixel(PROBE_X, PROBE_Y, root.originX, root.originY, compositor.getScale(),
                        root.ringCols, root.ringRows, texel)) {
            // Texel centre, with v flipped from a top-down row to a bottom-up texture coordinate.
            // For example, texel (0,0) of a 64x32 target gives u = 0.5/64 and v = 1 - 0.5/32.
            final float u = (texel[0] + 0.5f) / target.getWidth();
            final float v = 1.0f - (texel[1] + 0.5f) / target.getHeight();

            return target.probe(u, v);
        }

        return null;
    }

    static final class GpuCheckTask extends RenderPass2<FlowCompositor>
    {
        @Override
        public void build(RenderGraphBuilder graph, FlowCompositor data)
        {
            final TextureHandle layer = data.getRootLayer().target.getHandle();
            // Copied to a local because onReadback may null the field before the executor lambda
            // runs.
            QuadGeometry probe = probeQuad;

            if (layer == null || probe == null) {
                return;
            }

            final TextureHandle checkTarget = graph.load("Flow GPU check",
                    TextureDesc.renderTarget(1, 1, TextureFormat2.RGBA8_UNORM)
                            .withUsage(TextureUsage.TRANSFER_SRC)
                            .build());

            try (RenderPassBuilder pass = graph.findResource("Flow/GPU check")) {
                // Cleared to transparent black, so a pixel the quad never covers reads 00000000
                // and fails the check.
                pass.updateFrame(0, checkTarget, ColorLoadOp.rgba(0f, 0f, 0f, 0f));
                pass.onScreenChanged(layer);
                pass.setCursor((commands, sc) -> sc.submitGeometry(probe));
            }

            try (PassBuilder pass = graph.createPass("Flow/GPU check read")) {
                pass.onScreenChanged(checkTarget);
                // Four bytes hold exactly one RGBA8 texel.
                pass.onScreenEvent(commands -> commands
                        .readPixelsAsync(new ReadbackTextureInfo(checkTarget, BufferUtils.createByteBuffer(4), TextureFormat2.RGBA8_UNORM))
                        .whenComplete(FlowGpuCheck::onReadback));
            }
        }
    }

    /** Scene point whose panel pixel the probe samples. */
    static final float PROBE_X = 16f;
    static final float PROBE_Y = 12f;
    /**
     * Each channel must reach 192 of 255. For example, fefefeff passes and ffffff80 fails.
     */
    private static final int MIN_OPAQUE_CHANNEL = 0xC0;

    @Nullable
    static QuadGeometry probeQuad;

    /** Maps a scene point to a pixel column/row of the composited layer texture; false when it
     *  falls outside the texture. */
    static boolean mapSceneToPixel(final float sceneX, final float sceneY,
                                   final float originX, final float originY,
                                   final float scale, final int pixelWidth, final int pixelHeight,
                                   final int[] out)
    {
        // The scene point is floored and the origin is rounded, both after scaling. With scale 2
        // and origin (10.3, 0), (16, 12) maps to (32 - 21, 24) = (11, 24).
        final int u = (int) Math.floor(sceneX * scale) - Math.round(originX * scale);
        final int v = (int) Math.floor(sceneY * scale) - Math.round(originY * scale);

        if (u < 0 || v < 0 || u >= pixelWidth || v >= pixelHeight) {
            return false;
        }

        out[0] = u;
        out[1] = v;

        return true;
    }

    static boolean isOpaqueWhite(final int r, final int g, final int b, final int a)
    {
        return r >= MIN_OPAQUE_CHANNEL && g >= MIN_OPAQUE_CHANNEL
                && b >= MIN_OPAQUE_CHANNEL && a >= MIN_OPAQUE_CHANNEL;
    }

    private static String readModeProperty()
    {
        return System.getProperty(PROPERTY_KEY, "").toLowerCase(Locale.ROOT);
    }

    private static void onReadback(@Nullable final ByteBuffer pixel, @Nullable final Throwable error)
    {
        // Cleared first, so every outcome releases the quad.
        probeQuad = null;

        if (error != null || pixel == null) {
            // An inconclusive readback does not fail the driver.
            LOG.warn("Flow GPU check inconclusive: readback failed", error);
            return;
        }

        // Masked to 0..255, because ByteBuffer.get returns a signed byte.
        final int r = pixel.get(0) & 0xFF;
        final int g = pixel.get(1) & 0xFF;
        final int b = pixel.get(2) & 0xFF;
        final int a = pixel.get(3) & 0xFF;

        if (isOpaqueWhite(r, g, b, a)) {
            LOG.info("Flow GPU check passed on {} ({}): read back rgba {}",
                    GraphicsInfo.getRenderer(), GraphicsInfo.getVersion(),
                    String.format(Locale.ROOT, "%02x%02x%02x%02x", r, g, b, a));
            return;
        }

        fail(String.format(Locale.ROOT, "read back rgba %02x%02x%02x%02x, expected opaque white", r, g, b, a));
    }

    private static void fail(final String detail)
    {
        // Only the first failure logs, reports and sets the pending report; its detail is the one
        // kept.
        if (failed) {
            return;
        }

        failed = true;
        pendingFailureReport = true;

        // Read once, so the log line and the Sentry tags show the same values.
        final String vendor = GraphicsInfo.getVendor();
        final String renderer = GraphicsInfo.getRenderer();
        final String version = GraphicsInfo.getVersion();

        LOG.warn("Flow GPU check failed ({}) on {} / {} / {}: native screens use the vanilla and Wish paths this session",
                detail, vendor, renderer, version);

        if (sentryReported) {
            return;
        }

        sentryReported = true;

        SentryReporter.captureThrowable(
                new IllegalStateException("Flow GPU check failed: " + detail),
                scope -> {
                    scope.setLevel(SentryLevel.WARNING);
                    scope.setTag("context", "flow gpu check");
                    scope.setTag("gl_vendor", vendor);
                    scope.setTag("gl_renderer", renderer);
                    scope.setTag("gl_version", version);
                    // A fixed fingerprint groups every failure into one Sentry issue, whatever the
                    // detail.
                    scope.setFingerprint(Collections.singletonList("flow-gpu-check-failed"));
                }
        );
    }
}
