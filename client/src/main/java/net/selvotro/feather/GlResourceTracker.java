package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2LongArrayMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.nio.Buffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.lwjgl.opengl.GL11;

/**
 * Records every tracked GL object per GL enum type, with creation and deletion stacks, sizes and
 * an asynchronously fetched label, for logging by dumpResources().
 */
public class GlResourceTracker {
    /** Nanotime when this class was initialised. */
    public static final long START_NANOS = System.nanoTime();

    /** GL enum => (ID => GlResource) */
    private static final Int2ObjectMap<Int2ObjectMap<GlResource>> liveAllocs =
            Int2ObjectMaps.synchronize(new Int2ObjectOpenHashMap<>());

    /** GL enum => GlResources. */
    private static final Int2ObjectMap<Queue<GlResource>> freedAllocs =
            Int2ObjectMaps.synchronize(new Int2ObjectOpenHashMap<>());

    /** Object labels are fetched asynchronously on this executor. */
    static final ScheduledExecutorService labelExecutor = Executors.newSingleThreadScheduledExecutor(
            r -> { Thread t = new Thread(r, "GLResourceLabelFetcher"); t.setDaemon(true); return t; });

    /**
     * Registers a newly created GL object and then schedules an async fetch of its object label.
     */
    public static void trackAlloc(int type, int id) {
        // Times are kept relative to START_NANOS so dumps can print milliseconds since class
        // initialisation.
        long startNanos = System.nanoTime() - START_NANOS;

        GlResource resource;
        // Textures get a GlTextureResource so that per-level sizes from trackTexSize have
        // somewhere to go.
        if (type == GL11.GL_TEXTURE) {
            resource = new GlTextureResource(id, type, startNanos, captureCallerStack());
        } else {
            resource = new GlResource(id, type, startNanos, captureCallerStack());
        }

        // A repeated id replaces the old live entry without moving it to the freed queue.
        liveAllocs
                .computeIfAbsent(type, t -> Int2ObjectMaps.synchronize(new Int2ObjectOpenHashMap<>()))
                .put(id, resource);

        // Scheduled after the resource is registered, so the fetch can see it as live.
        startLabelFetch(resource);
    }

    /** Registers the size (in bytes) of a GL resource. */
    public static void trackSize(int identifier, int internalFormat, int id, long size) {
        var map = liveAllocs.get(identifier);
        if (map != null) {
            var resource = map.get(id);
            if (resource != null) {
                // For a GlTextureResource, getSize() ignores this field and sums layerSizes.
                resource.sizeBytes = size;
                resource.format = GlEnumNames.getEnumName(internalFormat);
                return;
            }
        }

        // The exception is thrown and caught only to capture the current call stack for the
        // warning. Nothing propagates to the caller.
        try { throw new RuntimeException(); } catch (RuntimeException e) {
            FeatherLog.FeatherLogger.warnFormatted("GLResourceTracker", "trackSize: no allocs found for identifier {} (id {}). Callstack: {}",
                    identifier, id, FeatherLog.stackTrace(e));
        }
    }

    /** Registers the size (in bytes) of a GL texture. */
    public static void trackBufferSize(int internalFormat, int id, long size) {
        // Only the GL_TEXTURE map is searched, so an id of any other type is reported as missing.
        var map = liveAllocs.get(GL11.GL_TEXTURE);
        if (map != null) {
            var resource = map.get(id);
            if (resource != null) {
                resource.sizeBytes = size;
                resource.format = GlEnumNames.getEnumName(internalFormat);
                return;
            }
        }

        try { throw new RuntimeException(); } catch (RuntimeException e) {
            FeatherLog.FeatherLogger.warnFormatted("GLResourceTracker", "trackSize: no allocs found for identifier {} (id {}). Callstack: {}",
                    GL11.GL_TEXTURE, id, FeatherLog.stackTrace(e));
        }
    }

    /** Used to register the size (in bytes) of each mipmap level of a GL texture. */
    public static void trackTexSize(int type, int internalFormat, int id, int layer, long sizeBytes) {
        var map = liveAllocs.get(type);
        if (map != null) {
            var resource = map.get(id);
            // A non-texture resource under this id falls through to the warning. A repeated level
            // overwrites that level's earlier size.
            if (resource instanceof final GlTextureResource texResource) {
                texResource.layerSizes.put(layer, sizeBytes);
                texResource.format = GlEnumNames.getEnumName(internalFormat);
                return;
            }
        }

        try { throw new RuntimeException(); } catch (RuntimeException e) {
            FeatherLog.FeatherLogger.warnFormatted("GLResourceTracker", "trackTexSize: no allocs found for identifier {} (id {}). Callstack: {}",
                    type, id, FeatherLog.stackTrace(e));
            return;
        }
    }

    public static void trackFree(int identifier, int id) {
        var map = liveAllocs.get(identifier);
        // Unknown types and ids are ignored silently here, unlike the size calls.
        if (map == null) return;

        var resource = map.remove(id);
        if (resource != null) {
            resource.freedNanos = System.nanoTime() - START_NANOS;
            // Setting freeStack is what stops any pending label fetch for this object.
            resource.freeStack = captureCallerStack();
            // Nothing here trims the queue. Dumps show only its 10 most recent entries.
            freedAllocs
                    .computeIfAbsent(identifier, __ -> new ConcurrentLinkedQueue<>())
                    .add(resource);
        }
    }

    private static void startLabelFetch(GlResource resource) {
        // Ensures at most one fetch chain per resource, even if this is called again for it.
        if (!resource.labelScheduled.compareAndSet(false, true)) return;

        scheduleLabelFetch(resource);
    }

    private static void scheduleLabelFetch(GlResource resource) {
        class Runner implements Runnable {
            long backoff = 20L; // Start with a really fast retry.
            static final long BACKOFF_FACTOR = 8L;
            static final long MAX_BACKOFF_NANOS = 32_000_000_000L; // 32s

            /**
             * A run fetches only while the label is still empty or the fallback, the object has no free stack, and
             * backoff is below 32 s.
             */
            @Override
            public void run() {
                // The fallback label looks like "<type name> 42", using the enum's name and the
                // object id.
                String fallbackLabel = GlEnumNames.getEnumName(resource.type) + " " + resource.identifier;
                // Check if the GL object was deleted, in which case we do not do the label fetch.
                if ((Objects.equals(resource.label, "") || Objects.equals(resource.label, fallbackLabel))
                        && resource.freeStack == null && backoff < MAX_BACKOFF_NANOS) {
                    RenderMatrices.runWithErrorCheck(() -> {
                        String label = GraphicsDebugBridge.getObjectLabel(resource.type, resource.identifier);
                        // Set on every attempt, including a null result, so dumps stop showing
                        // "(label pending)" after the first attempt.
                        resource.labelTime = System.currentTimeMillis();
                        if (label != null) {
                            resource.label = label;
                        } else {
                            resource.label = fallbackLabel;
                            backoff *= BACKOFF_FACTOR; // was null - exponential backoff
                            resource.labelFuture = labelExecutor.schedule(this, backoff, TimeUnit.NANOSECONDS);
                        }
                    }, "Fetch label for GL-object " + resource.identifier);
                }
            }
        }
        // Runs about immediately on the single daemon label thread, not on the thread that
        // allocated the object.
        resource.labelFuture = labelExecutor.schedule(new Runner(), 10L, TimeUnit.NANOSECONDS);
    }

    /**
     * Logs live GL resources <i>and</i> recently freed ones (at most 10 of those per type),
     * together with:
     *
     * <ul>
     *   <li>The objects resource ID</li>
     *   <li>The creation time (in ms since this class was initialised)</li>
     *   <li>Full stack-traces at creation time, and at deletion time (if applicable)</li>
     * </ul>
     */
    public static void dumpResources() {
        FeatherLog.FeatherLogger.info("GLResourceTracker", "=== LIVE RESOURCES ===");
        dumpLiveResources();

        FeatherLog.FeatherLogger.info("GLResourceTracker", "=== FREED RESOURCES ===");
        freedAllocs.forEach((t, queue) -> {
            String typeName = GlEnumNames.getEnumName(t);
            FeatherLog.FeatherLogger.infoFormatted("GLResourceTracker", "[{}] {} freed", typeName, queue.size());
            // Sorting on the negated time puts the most recently freed first, e.g. 900 ms before
            // 300 ms.
            queue.stream().sorted(Comparator.comparingLong(r -> -r.freedNanos)).limit(10).forEach(GlResourceTracker::dumpResource);
        });
    }

    private static void dumpLiveResources() {
        liveAllocs.int2ObjectEntrySet().forEach(entry -> {
            int identifier = entry.getIntKey();
            var map = entry.getValue();
            // Sums getSize(), so texture level sizes from trackTexSize are counted.
            long sizeBytes = map.values().stream().mapToLong(r -> r.getSize()).sum();
            String name = GlEnumNames.getEnumName(identifier);
            FeatherLog.FeatherLogger.infoFormatted("GLResourceTracker", "{}: {} objs, ~{}, bytes", name, map.size(), sizeBytes);
            map.values().forEach(GlResourceTracker::dumpResource);
        });
    }

    private static void dumpResource(GlResource r) {
        String typeName = GlEnumNames.getEnumName(r.type);
        FeatherLog.FeatherLogger.infoFormatted("GLResourceTracker", "  [{} {}] size={} bytes, label=\"{}\"{}",
                typeName, r.identifier, r.getSize(), r.label, r.labelTime > 0 ? "" : " (label pending)");

        // Dividing by 1e6 converts to milliseconds as a double, e.g. 1,500,000 ns prints 1.5ms.
        FeatherLog.FeatherLogger.info("GLResourceTracker", "    created @ " + (r.createdNanos / 1e6) + "ms");
        for (var line : r.createStack) FeatherLog.FeatherLogger.info("GLResourceTracker", "      at " + line);

        if (r.freeStack != null) {
            FeatherLog.FeatherLogger.info("GLResourceTracker", "    deleted @ " + (r.freedNanos / 1e6) + "ms");
            for (var l : r.freeStack) FeatherLog.FeatherLogger.info("GLResourceTracker", "      at " + l);
        }
    }

    /**
     * Captures the stack trace of the current thread and returns a trimmed-down version of
     * it, starting with the first frame outside this class, and excluding everything from
     * Minecraft's {@code Main} or {@code Minecraft.run} downwards.
     */
    private static StackTraceElement[] captureCallerStack() {
        StackTraceElement[] fullStack = Thread.currentThread().getStackTrace();

        // The stack array lists the innermost call first. The loop moves startIdx past the last
        // tracker frame it sees.
        int startIdx = 3; // skip getStackTrace, captureCallerStack, and trackXXX
        int endIdx = fullStack.length;
        for (int i = 0; i < fullStack.length; i++) {
            String declaringClass = fullStack[i].getClassName();
            String methodName = fullStack[i].getMethodName();

            // Cutting at the entry frame drops it and every outer caller below it.
            boolean isCutoff =
                    "net.minecraft.client.main.Main".equals(declaringClass)
                            || ("net.minecraft.client.Minecraft".equals(declaringClass) && "run".equals(methodName));
            if (isCutoff) {endIdx = i; break;}

            // Keep skipping frames in GLResourceTracker.
            if (fullStack[i].getClassName().equals(GlResourceTracker.class.getName())) {startIdx = i + 1;}
        }
        return Arrays.copyOfRange(fullStack, startIdx, endIdx);
    }

    /** Returns the bytes left in the buffer: remaining() counts elements of the buffer's own type. */
    public static long remainingBytes(Buffer data) {
        int shift = data instanceof ShortBuffer ? 1
            : (data instanceof IntBuffer || data instanceof FloatBuffer) ? 2
            : (data instanceof LongBuffer || data instanceof DoubleBuffer) ? 3
            : 0;
        return (long) data.remaining() << shift;
    }

    /** Returns the number of bytes per pixel for the given GL internal format. */
    public static long bytesPerPixel(int format, int type) {
        // Unlisted formats log an error and count as 4 bytes per pixel.
        return switch (format) {
            case 6403, 33321, 33329, 33330 -> 1L;
            case 32848, 32854, 32855, 36194, 36221, 36239 -> 2L;

            case 34836, 36208, 36226 -> 16L;
            case 34842, 36214, 36232 -> 8L;

            case 6402, 6407, 6408, 32849, 32850, 32856, 32857, 33191, 35056, 36012, 36220, 36238,
                    36758, 36975 -> 4L;
            default -> {
                FeatherLog.FeatherLogger.errorFormatted("GLResourceTracker", "Unknown internal format: {} (returning 4 bytes per pixel)",
                        GlEnumNames.getEnumName(format), 4);
                yield 4L;
            }
        };
    }

    /**
     * Returns the live map itself, so caller changes affect the tracker.
     */
    public static Int2ObjectMap<Int2ObjectMap<GlResource>> getLiveAllocs() {
        return liveAllocs;
    }

    public static Int2ObjectMap<Queue<GlResource>> getFreedAllocs() {
        return freedAllocs;
    }

    /**
     * identifier is the GL object id and type is its GL enum. The volatile fields are written by
     * the label thread as well as the tracking callers.
     */
    public static class GlResource {
        public final int identifier, type;
        public final long createdNanos;
        public final StackTraceElement[] createStack;
        public final boolean createStackIsHot, createStackIsOwn;

        public String format = null;

        volatile long sizeBytes = 0;
        volatile String label = "";
        volatile long labelTime = 0;
        volatile long freedNanos = 0;
        volatile StackTraceElement[] freeStack = null;
        final AtomicBoolean labelScheduled = new AtomicBoolean(false);
        ScheduledFuture<?> labelFuture;

        public long getSize() { return sizeBytes; }
        public String getLabel() { return label; }
        public long getLabelTime() { return labelTime; }
        public long getFreedNanos() { return freedNanos; }
        public StackTraceElement[] getFreeStack() { return freeStack; }

        GlResource(int identifier, int type, long createdNanos, StackTraceElement[] createStack) {
            this.identifier = identifier;
            this.type = type;
            this.createdNanos = createdNanos;
            this.createStack = createStack;
            this.createStackIsOwn = DebugOutput.containsDevOnlyFrame(createStack);
            this.createStackIsHot = DebugOutput.containsFeatherFrame(createStack);
        }
    }

    public static class GlTextureResource extends GlResource {
        /**
         * Keyed by mipmap level. It holds the byte size of each level.
         */
        final Int2LongArrayMap layerSizes = new Int2LongArrayMap();

        @Override
        public long getSize() {
            // Returns 0 when trackTexSize was never called, even if sizeBytes was set.
            long size = 0L;
            for (var entry : layerSizes.int2LongEntrySet()) {
                size += entry.getLongValue();
            }

            return size;
        }

        GlTextureResource(int identifier, int type, long createdNanos, StackTraceElement[] createStack) {
            super(identifier, type, createdNanos, createStack);
        }
    }
}
