package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntArrayMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Centralized debug statistics for the render graph system.
 *
 * <p>All methods are no-ops when disabled via {@link WishFlags#isRenderGraphStats()}.
 *
 * <p>Also provides per-frame command dump capability with origin tracking
 * when {@link #setStackCapture(boolean)} is enabled.
 */
public final class RenderGraphStats {
    private static final Logger log = LoggerFactory2.createAllLevelLogger("RenderGraphStats");
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private static final DateTimeFormatter timestampFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    /**
     * Read once when the class loads, so changing the debug flag later has no effect. When it is
     * false the detail containers below are null, and every method returns before touching them.
     */
    private static final boolean enabled = WishFlags.isRenderGraphStats();

    // Counters (thread-safe)
    private static final AtomicInteger rasterPassCount = new AtomicInteger();
    private static final AtomicInteger taskPassCount = new AtomicInteger();
    private static final AtomicInteger rasterPassesSkipped = new AtomicInteger();
    private static final AtomicInteger taskPassesSkipped = new AtomicInteger();
    private static final AtomicInteger drawCallCount = new AtomicInteger();
    private static final AtomicInteger commandCount = new AtomicInteger();
    private static final AtomicInteger sceneDataCount = new AtomicInteger();
    private static final AtomicInteger geometryCount = new AtomicInteger();
    private static final AtomicLong vertexCount = new AtomicLong();

    // Detailed stats (synchronized)
    private static final Object2IntMap<String> geometryByType = enabled ? new Object2IntArrayMap<>() : null;
    /**
     * Like geometryByType, this map is non-null whenever enabled is true. recordCommand and
     * recordGeometryDetailed lock these maps without a null check and rely only on that guard.
     */
    private static final Object2IntMap<String> commandsByType = enabled ? new Object2IntArrayMap<>() : null;
    private static final List<PassRecord> passes = enabled ? new ArrayList<>() : null;
    /**
     * Keyed by pass order index. resetAndSnapshot never clears it, so entries stay until
     * clearSampledTextures is called.
     */
    private static final Int2ObjectMap<Set<String>> sampledTexturesByPass = enabled ? new Int2ObjectOpenHashMap<>() : null;

    // Per-frame detail records for command dump with origin tracking
    private static final List<GeometryRecord> geometries = enabled ? new ArrayList<>() : null;
    private static final List<SceneDataRecord> sceneDataList = enabled ? new ArrayList<>() : null;

    // Current scene data context - set by setCurrentSceneData(), read when geometry is recorded
    private static final ThreadLocal<Integer> currentSceneData = new ThreadLocal<>();
    // Current pass being recorded - set by setCurrentPass(), read by getCurrentPass()
    private static final ThreadLocal<Integer> currentPass = new ThreadLocal<>();
    /**
     * Volatile so it can be toggled from any thread. Each add reads it at record time, so one
     * frame can hold records both with and without stacks.
     */
    private static volatile boolean stackCapture = false;

    // Snapshot of the last completed frame
    private static volatile FrameStats lastSnapshot = new FrameStats();

    /** Render pass record. */
    public static final class PassRecord {
        public final String name;
        public final String phase;
        public final String type;  // "raster" or "task"
        public final int index;
        public final int commandCount;

        // Raster pass details
        @Nullable public final String colorAttachment;
        @Nullable public final String depthAttachment;
        @Nullable public final String colorLoadOp;
        @Nullable public final String depthLoadOp;
        @Nullable public final String sceneProducer;
        @Nullable public final String commandProducer;


        public final int sceneDataCount;
        public final int geometryCount;


        public final List<String> sampledTextures;

        /**
         * Has no raster details. The sampled textures are still looked up by index at the time of
         * construction.
         */
        PassRecord(String name, String phase, String type, int index, int commandCount) {
            this(name, phase, type, index, commandCount, null, null, null, null, null, null, 0, 0);
        }

        PassRecord(String name, String phase, String type, int index, int commandCount,
                   @Nullable String colorAttachment, @Nullable String depthAttachment,
                   @Nullable String colorLoadOp, @Nullable String depthLoadOp,
                   @Nullable String sceneProducer, @Nullable String commandProducer,
                   int sceneDataCount, int geometryCount) {
            // Copies the sampled textures registered under this index right now. Textures added
            // after the record is built do not appear in it.
            this(name, phase, type, index, commandCount, colorAttachment, depthAttachment,
                 colorLoadOp, depthLoadOp, sceneProducer, commandProducer,
                 sceneDataCount, geometryCount, getSampledTextures(index));
        }

        public PassRecord(String name, String phase, String type, int index, int commandCount,
                   @Nullable String colorAttachment, @Nullable String depthAttachment,
                   @Nullable String colorLoadOp, @Nullable String depthLoadOp,
                   @Nullable String sceneProducer, @Nullable String commandProducer,
                   int sceneDataCount, int geometryCount, @Nullable List<String> sampledTextures) {
            this.name = name;
            this.phase = phase;
            this.type = type;
            this.index = index;
            this.commandCount = commandCount;
            this.colorAttachment = colorAttachment;
            this.depthAttachment = depthAttachment;
            this.colorLoadOp = colorLoadOp;
            this.depthLoadOp = depthLoadOp;
            this.sceneProducer = sceneProducer;
            this.commandProducer = commandProducer;
            this.sceneDataCount = sceneDataCount;
            this.geometryCount = geometryCount;
            // A null list becomes an empty list, so readers never need a null check.
            this.sampledTextures = sampledTextures != null ? sampledTextures : Collections.emptyList();
        }
    }

    /**
     * Returns a copy, so later additions do not show up in it. Order follows the LinkedHashSet,
     * which keeps first-added order. An unknown index or disabled stats give an empty list.
     */
    static List<String> getSampledTextures(int passIndex) {
        if (!enabled || sampledTexturesByPass == null) return Collections.emptyList();
        synchronized (sampledTexturesByPass) {
            Set<String> textures = sampledTexturesByPass.get(passIndex);
            if (textures == null || textures.isEmpty()) {
                return Collections.emptyList();
            }
            return Collections.unmodifiableList(new ArrayList<>(textures));
        }
    }

    public static void addSampledTexture(int passIndex, @Nullable TextureHandle texture) {
        // A null texture or a null name is ignored. The set ignores a name added twice for the
        // same pass.
        if (!enabled || sampledTexturesByPass == null || texture == null) return;
        String textureName = texture.getName();
        if (textureName == null) return;
        synchronized (sampledTexturesByPass) {
            sampledTexturesByPass.computeIfAbsent(passIndex, k -> new LinkedHashSet<>()).add(textureName);
        }
    }

    public static void clearSampledTextures() {
        if (!enabled || sampledTexturesByPass == null) return;
        synchronized (sampledTexturesByPass) {
            sampledTexturesByPass.clear();
        }
    }

    /** Scene data record for tracking render data with origin info. */
    public static final class SceneDataRecord {
        public final String type;
        public final int index;
        @Nullable public final String details;
        @Nullable public final StackTraceElement[] creationStack;

        SceneDataRecord(String type, int index, @Nullable String details,
                              @Nullable StackTraceElement[] creationStack) {
            this.type = type;
            this.index = index;
            this.details = details;
            this.creationStack = creationStack;
        }

        /**
         * Yields "SimpleName.method:line", or a placeholder when there is no stack. An empty array
         * counts the same as no capture.
         */
        public String getOrigin() {
            if (creationStack == null || creationStack.length == 0) {
                return "(enable stack capture)";
            }

            // Find first frame outside of stats/collector classes
            for (StackTraceElement frame : creationStack) {
                String className = frame.getClassName();
                // contains() also matches nested classes such as RenderGraphStats$SceneDataRecord.
                // This skips the frames of the record methods themselves.
                if (!className.startsWith("java.")
                    && !className.startsWith("sun.")
                    && !className.contains("RenderGraphStats")
                    && !className.contains("SceneDataDebugRegistry")) {
                    // When there is no '.', lastIndexOf returns -1 and the whole name is kept.
                    // Nested classes keep their '$', for example "Outer$Inner".
                    String shortName = className.substring(className.lastIndexOf('.') + 1);
                    return shortName + "." + frame.getMethodName() + ":" + frame.getLineNumber();
                }
            }
            return "(no relevant frames)";
        }
    }

    /** Geometry record for tracking individual geometry items by index. */
    public static final class GeometryRecord {
        public final String type;
        public final int index;
        @Nullable public final String details;
        @Nullable public final String batcher;
        public final float sortZ;  // Depth used for sorting
        /**
         * -1 makes FrameStats.getSceneData return null.
         */
        public final int parentSceneDataIndex;  // Which scene data record this belongs to (-1 if unknown)
        @Nullable public final StackTraceElement[] creationStack;

        GeometryRecord(String type, int index, @Nullable String details, @Nullable String batcher, float sortZ) {
            // The record has no parent scene data and no stack, so getOrigin reports that stack
            // capture is needed.
            this(type, index, details, batcher, sortZ, -1, null);
        }

        GeometryRecord(String type, int index, @Nullable String details, @Nullable String batcher, float sortZ,
                              int parentSceneDataIndex, @Nullable StackTraceElement[] creationStack) {
            this.type = type;
            this.index = index;
            this.details = details;
            this.batcher = batcher;
            this.sortZ = sortZ;
            this.parentSceneDataIndex = parentSceneDataIndex;
            this.creationStack = creationStack;
        }

        public String getOrigin() {
            if (creationStack == null || creationStack.length == 0) {
                return "(enable stack capture)";
            }

            // Find first frame outside of stats classes
            for (StackTraceElement frame : creationStack) {
                String className = frame.getClassName();
                if (!className.startsWith("java.")
                    && !className.startsWith("sun.")
                    && !className.contains("RenderGraphStats")
                    && !className.contains("FSceneCollector")) {
                    String shortName = className.substring(className.lastIndexOf('.') + 1);
                    return shortName + "." + frame.getMethodName() + ":" + frame.getLineNumber();
                }
            }
            return "(no relevant frames)";
        }
    }

    private RenderGraphStats() {}

    // ===== Counter methods =====

    public static void recordRasterPass() {
        if (enabled) rasterPassCount.incrementAndGet();
    }

    public static void recordTaskPass() {
        if (enabled) taskPassCount.incrementAndGet();
    }

    public static void recordSkippedRasterPass() {
        if (enabled) rasterPassesSkipped.incrementAndGet();
    }

    public static void recordSkippedTaskPass() {
        if (enabled) taskPassesSkipped.incrementAndGet();
    }

    // ===== Pass record methods =====

    public static void addPass(String name, String phase, boolean isRaster, int index, int commandCount) {
        if (enabled && passes != null) {
            synchronized (passes) {
                passes.add(new PassRecord(name, phase, isRaster ? "raster" : "task", index, commandCount));
            }
        }
    }

    /**
     * Counts only toward rasterPassesSkipped, not rasterPassCount. The record gets a " [SKIPPED]"
     * name suffix and zero commands.
     */
    public static void recordSkippedPass(RenderPhase phase, RasterRenderPass renderPass) {
        recordSkippedRasterPass();
        recordPassInternal(phase, renderPass, " [SKIPPED]", 0);
    }

    public static void recordPass(RenderPhase phase, RasterRenderPass renderPass, int commandCount) {
        recordPassInternal(phase, renderPass, null, commandCount);
    }

    /**
     * The index stored is getOrder(). That is also the key used to look up sampled textures, so
     * addSampledTexture must use the same order value before this call.
     */
    private static void recordPassInternal(RenderPhase phase, RasterRenderPass renderPass,
                                           @Nullable String passNameSuffix, int commandCount) {
        if (!enabled) return;

        // Capture detailed pass info from RasterRenderPass
        TextureHandle colorAtt = renderPass.getFirstColorAttachment();
        TextureHandle depthAtt = renderPass.getDepthAttachment();
        SceneCollectHook sceneProducer = renderPass.getSceneProducer();
        CommandCollectListener commandProducer = renderPass.getCommandProducer();

        addRasterPass(
            passNameSuffix == null ? renderPass.getName() : renderPass.getName() + passNameSuffix,
            phase.name(),
            renderPass.getOrder(),
            commandCount,
            colorAtt != null ? colorAtt.getName() : null,
            depthAtt != null ? depthAtt.getName() : null,
            renderPass.getFirstColorLoadOp() != null ? (renderPass.getFirstColorLoadOp().getColor() != null ? "clear" : "load") : null,
            renderPass.getDepthLoadOp() != null ? (renderPass.getDepthLoadOp().isClearing() ? "clear" : "load") : null,
            sceneProducer != null ? sceneProducer.getClass().getSimpleName() : null,
            commandProducer != null ? commandProducer.getClass().getSimpleName() : null,
            -1,  // sceneDataCount
            -1   // geometryCount
        );
    }

    private static void addRasterPass(String name, String phase, int index, int commandCount,
                                      @Nullable String colorAttachment, @Nullable String depthAttachment,
                                      @Nullable String colorLoadOp, @Nullable String depthLoadOp,
                                      @Nullable String sceneProducer, @Nullable String commandProducer,
                                      int sceneDataCount, int geometryCount) {
        if (enabled && passes != null) {
            synchronized (passes) {
                passes.add(new PassRecord(name, phase, "raster", index, commandCount,
                    colorAttachment, depthAttachment, colorLoadOp, depthLoadOp,
                    sceneProducer, commandProducer, sceneDataCount, geometryCount));
            }
        }
    }

    /** Record a draw call with vertex count. */
    public static void recordDrawCall(int vertexCountVal) {
        // The sum is a long, so totals across many int-sized calls do not wrap. A negative
        // argument is added as is.
        if (enabled) {
            drawCallCount.incrementAndGet();
            vertexCount.addAndGet(vertexCountVal);
        }
    }

    /** Record a command by type. */
    public static void recordCommand(String type) {
        if (enabled) {
            commandCount.incrementAndGet();
            synchronized (commandsByType) {
                // A type seen for the first time starts at 1.
                commandsByType.mergeInt(type, 1, Integer::sum);
            }
        }
    }

    /** Record scene data - simple counter without index tracking. */
    public static void recordSceneData() {
        if (enabled) sceneDataCount.incrementAndGet();
    }

    /**
     * Record scene data with type and optional details for origin tracking.
     * @return the index of the recorded scene data, or -1 when disabled
     */
    public static int addSceneData(String type, @Nullable String details) {
        // Indices are positions within the current frame only. resetAndSnapshot empties the list,
        // so numbering restarts at 0.
        if (!enabled || sceneDataList == null) return -1;

        // This counter is also bumped by recordSceneData, which adds no record. So sceneData in a
        // snapshot can exceed sceneDataList.size().
        sceneDataCount.incrementAndGet();

        // Capture stack trace if enabled
        StackTraceElement[] stack = stackCapture ? new Throwable().getStackTrace() : null;

        synchronized (sceneDataList) {
            // The index is taken under the lock, so it always equals the record's list position,
            // even when several threads add at once.
            int index = sceneDataList.size();
            sceneDataList.add(new SceneDataRecord(type, index, details, stack));
            return index;
        }
    }

    /**
     * Set the current scene data context for this thread.
     * GeometryRecords added afterwards reference it as their parent scene data.
     */
    public static void setCurrentSceneData(int sceneDataIndex) {
        // Thread-local, so geometry recorded on another thread gets parent -1. resetAndSnapshot
        // does not clear it, so a value left set carries into the next frame, where that index may
        // name a different record.
        if (enabled) currentSceneData.set(sceneDataIndex);
    }

    /**
     * Clear the current scene data context.
     */
    public static void clearCurrentSceneData() {
        if (enabled) currentSceneData.remove();
    }

    /**
     * Set the index of the pass currently being recorded on this thread.
     */
    public static void setCurrentPass(int passIndex) {
        if (enabled) currentPass.set(passIndex);
    }

    /** Clear the current pass. */
    public static void clearCurrentPass() {
        if (enabled) currentPass.remove();
    }

    /** Get the current pass index being recorded, or -1 if none. */
    public static int getCurrentPass() {
        if (!enabled) return -1;
        Integer idx = currentPass.get();
        return idx != null ? idx : -1;
    }

    // ===== Origin tracking (stack capture) =====

    /** Enable/disable stack trace capture for origin tracking. */
    public static void setStackCapture(boolean enabled) {
        // The parameter shadows the class field enabled. Only capture is switched; with stats
        // disabled nothing is recorded anyway.
        stackCapture = enabled;
    }

    public static boolean isStackCapture() {
        return stackCapture;
    }

    // ===== Geometry tracking =====

    /** Record geometry by type. */
    public static void recordGeometry(String type) {
        // sortZ is 0 and details and batcher are null. The parent context and stack capture still
        // apply.
        recordGeometryDetailed(type, null, null, 0);
    }

    /**
     * Record geometry with full details for command dump.
     * @param type geometry type
     * @param details human readable details
     * @param batcher which batcher handled this
     * @param sortZ depth used for sorting
     */
    public static void recordGeometryDetailed(String type, @Nullable String details,
                                              @Nullable String batcher, float sortZ) {
        if (!enabled) return;

        geometryCount.incrementAndGet();
        synchronized (geometryByType) {
            geometryByType.mergeInt(type, 1, Integer::sum);
        }

        // Add to geometry list for detailed tracking with parent linkage
        if (geometries != null) {
            // Parent comes from the calling thread's context, or -1 when none is set.
            Integer parentIdx = currentSceneData.get();
            int parentSceneDataIndex = parentIdx != null ? parentIdx : -1;

            StackTraceElement[] stack = stackCapture ? new Throwable().getStackTrace() : null;
            synchronized (geometries) {
                // Index equals the list position because size() is read under the same lock as
                // add().
                geometries.add(new GeometryRecord(type, geometries.size(), details, batcher, sortZ,
                                                  parentSceneDataIndex, stack));
            }
        }
    }

    /**
     * Get the index of the last added geometry record.
     */
    public static int getLastGeometryIndex() {
        if (!enabled || geometries == null) return -1;
        synchronized (geometries) {
            // -1 when the list is empty. Another thread may add in between, so this is not
            // guaranteed to be the caller's own record.
            return geometries.size() - 1;
        }
    }

    // ===== Reset =====

    /** Take a snapshot of current stats and reset counters for next frame. */
    public static void resetAndSnapshot() {
        // Each list and map is copied and cleared under its lock, and each counter is read and
        // reset in one getAndSet, so nothing recorded meanwhile is lost.
        if (!enabled) return;

        // Snapshot command debug registry
        CommandDebugRegistry.takeSnapshot();


        // Snapshot detail lists
        List<PassRecord> passSnapshot = null;
        if (passes != null) {
            synchronized (passes) {
                // Only the lists are copied; the record objects are shared with the snapshot.
                // Their fields are final.
                passSnapshot = new ArrayList<>(passes);
                passes.clear();
            }
        }

        List<GeometryRecord> geometrySnapshot = null;
        if (geometries != null) {
            synchronized (geometries) {
                geometrySnapshot = new ArrayList<>(geometries);
                geometries.clear();
            }
        }

        List<SceneDataRecord> sceneDataSnapshot = null;
        if (sceneDataList != null) {
            synchronized (sceneDataList) {
                sceneDataSnapshot = new ArrayList<>(sceneDataList);
                sceneDataList.clear();
            }
        }

        Object2IntMap<String> geometryByTypeSnapshot = null;
        if (geometryByType != null) {
            synchronized (geometryByType) {
                geometryByTypeSnapshot = new Object2IntArrayMap<>(geometryByType);
                geometryByType.clear();
            }
        }

        Object2IntMap<String> commandsByTypeSnapshot = null;
        if (commandsByType != null) {
            synchronized (commandsByType) {
                commandsByTypeSnapshot = new Object2IntArrayMap<>(commandsByType);
                commandsByType.clear();
            }
        }

        // lastSnapshot is volatile, so readers see a fully built FrameStats. The previous snapshot
        // is replaced, not merged.
        lastSnapshot = new FrameStats(
            rasterPassCount.getAndSet(0),
            taskPassCount.getAndSet(0),
            rasterPassesSkipped.getAndSet(0),
            taskPassesSkipped.getAndSet(0),
            drawCallCount.getAndSet(0),
            commandCount.getAndSet(0),
            sceneDataCount.getAndSet(0),
            geometryCount.getAndSet(0),
            vertexCount.getAndSet(0),
            geometryByTypeSnapshot,
            commandsByTypeSnapshot,
            passSnapshot,
            geometrySnapshot,
            sceneDataSnapshot
        );

        // sampledTexturesByPass is not cleared here
    }

    // ===== Snapshot access =====

    public static boolean isEnabled() {
        return enabled;
    }

    /** Get the snapshot of stats from the last completed frame. */
    public static FrameStats getSnapshot() {
        // Before the first reset this is the empty default: zero counters, empty lists, null maps.
        return lastSnapshot;
    }

    // ===== Quick accessors for the current frame =====

    public static int getRasterPassCount() {
        // These read live counters for the frame in progress, not the last snapshot.
        return enabled ? rasterPassCount.get() : 0;
    }

    public static int getTaskPassCount() {
        return enabled ? taskPassCount.get() : 0;
    }

    public static int getDrawCallCount() {
        return enabled ? drawCallCount.get() : 0;
    }

    public static int getCommandCount() {
        return enabled ? commandCount.get() : 0;
    }

    // ===== Frame snapshot =====

    public static final class FrameStats {
        // Counters
        public final int rasterPasses;
        public final int taskPasses;
        public final int rasterPassesSkipped;
        public final int taskPassesSkipped;
        public final int drawCalls;
        public final int commands;
        public final int sceneData;
        public final int geometryData;
        public final long vertices;

        /**
         * These maps can be null, for example in the default snapshot. The lists below never are.
         */
        public final Object2IntMap<String> geometryByType;
        public final Object2IntMap<String> commandsByType;


        public final List<PassRecord> passes;
        public final List<GeometryRecord> geometries;
        public final List<SceneDataRecord> sceneDataList;

        public FrameStats() {
            this(0, 0, 0, 0, 0, 0, 0, 0, 0, null, null,
                 null, null, null);
        }

        public FrameStats(int rasterPasses, int taskPasses, int rasterPassesSkipped, int taskPassesSkipped,
                          int drawCalls, int commands,
                          int sceneData, int geometryData, long vertices,
                          Object2IntMap<String> geometryByType, Object2IntMap<String> commandsByType,
                          List<PassRecord> passes,
                          List<GeometryRecord> geometries,
                          List<SceneDataRecord> sceneDataList) {
            this.rasterPasses = rasterPasses;
            this.taskPasses = taskPasses;
            this.rasterPassesSkipped = rasterPassesSkipped;
            this.taskPassesSkipped = taskPassesSkipped;
            this.drawCalls = drawCalls;
            this.commands = commands;
            this.sceneData = sceneData;
            this.geometryData = geometryData;
            this.vertices = vertices;
            this.geometryByType = geometryByType;
            this.commandsByType = commandsByType;

            // A null list becomes an immutable empty list. A list passed in is stored as given,
            // without a copy.
            this.passes = passes != null ? passes : List.of();
            this.geometries = geometries != null ? geometries : List.of();
            this.sceneDataList = sceneDataList != null ? sceneDataList : List.of();
        }

        public int getPassCount() {
            return rasterPasses + taskPasses;
        }

        public int getSkippedPassCount() {
            return rasterPassesSkipped + taskPassesSkipped;
        }

        @Nullable
        public SceneDataRecord getSceneData(int index) {
            // An out-of-range index, including a parentSceneDataIndex of -1, gives null.
            if (index >= 0 && index < sceneDataList.size()) {
                return sceneDataList.get(index);
            }
            return null;
        }

        @Nullable
        public GeometryRecord getGeometry(int index) {
            if (index >= 0 && index < geometries.size()) {
                return geometries.get(index);
            }
            return null;
        }
    }

    // ===== Chrome Trace Format Export =====
    // Output can be viewed in Perfetto UI: https://ui.perfetto.dev/

    /**
     * Build Chrome Trace Format JSON from current snapshot.
     * Commands are displayed in the order they were recorded.
     *
     * @return JSON string or null if no data available
     */
    public static String buildChromeTrace() {
        // Returns null both when stats are disabled and when the command snapshot is empty.
        if (!enabled) return null;

        List<CommandDebugRegistry.CommandRecord> commands = CommandDebugRegistry.getSnapshot();
        if (commands.isEmpty()) return null;

        JsonArray events = new JsonArray();

        // Get base time (first command timestamp) for relative timestamps
        long baseTime = commands.stream()
            .mapToLong(c -> c.timestampNanos)
            .min()
            .orElse(0L);

        // Instant events (ph="i") for each command in order
        for (CommandDebugRegistry.CommandRecord cmd : commands) {
            // Times are offset from the smallest timestamp, not the first record's, so ts is never
            // negative even when records are out of time order.
            JsonObject event = new JsonObject();
            event.addProperty("name", cmd.commandType);
            event.addProperty("cat", "command");
            event.addProperty("ph", "i");  // instant event
            // Trace ts is in microseconds. For example, 2,500,000 ns after the base gives 2500.0.
            event.addProperty("ts", (cmd.timestampNanos - baseTime) / 1000.0);  // nanoseconds to microseconds
            // All events use pid 1 and tid 1, so they sit on one track. The metadata events below
            // must use the same ids to name it.
            event.addProperty("pid", 1);
            event.addProperty("tid", 1);
            // Global scope draws the instant across the whole timeline, not only its own thread
            // row.
            event.addProperty("s", "g");  // scope: global

            JsonObject args = new JsonObject();
            args.addProperty("origin", cmd.getOriginSummary());
            args.addProperty("index", cmd.index);
            event.add("args", args);

            events.add(event);
        }

        // Metadata for process name
        JsonObject processMeta = new JsonObject();
        // "M" events only name the process and thread; they carry no timestamp.
        processMeta.addProperty("name", "process_name");
        processMeta.addProperty("ph", "M");
        processMeta.addProperty("pid", 1);
        JsonObject processArgs = new JsonObject();
        processArgs.addProperty("name", "Wish Render Graph");
        processMeta.add("args", processArgs);
        events.add(processMeta);

        // Metadata for thread name
        JsonObject threadMeta = new JsonObject();
        threadMeta.addProperty("name", "thread_name");
        threadMeta.addProperty("ph", "M");
        threadMeta.addProperty("pid", 1);
        threadMeta.addProperty("tid", 1);
        JsonObject threadArgs = new JsonObject();
        threadArgs.addProperty("name", "Render Thread");
        threadMeta.add("args", threadArgs);
        events.add(threadMeta);

        JsonObject root = new JsonObject();
        root.add("traceEvents", events);
        // Only changes how the viewer shows time. ts values stay in microseconds.
        root.addProperty("displayTimeUnit", "ms");

        return gson.toJson(root);
    }

    /**
     * Export recorded commands to a Chrome Trace JSON file.
     *
     * @return Path to the exported file, or null on failure
     */
    public static Path exportChromeTrace() {
        return exportChromeTrace(false);
    }

    /**
     * Export recorded commands to a Chrome Trace JSON file.
     *
     * @param openFolder if true, open the output folder after export
     * @return Path to the exported file, or null on failure
     */
    public static Path exportChromeTrace(boolean openFolder) {
        String json = buildChromeTrace();
        if (json == null) {
            // The message only mentions stack capture, but json is also null when stats are
            // disabled.
            log.warn("No command data to export (enable stack capture first)");
            return null;
        }

        // The name has one-second resolution, so two exports in the same second write to the same
        // path and the later one replaces the earlier.
        String filename = "render_trace_" + LocalDateTime.now().format(timestampFormat) + ".json";

        try {
            // Save to feather_debug/ in the working directory
            Path debugDir = Path.of("feather_debug");
            Files.createDirectories(debugDir);
            Path filePath = debugDir.resolve(filename);
            Files.writeString(filePath, json);
            log.info("Chrome trace exported to: {}", filePath.toAbsolutePath());

            // Open folder in file explorer if requested
            if (openFolder && java.awt.Desktop.isDesktopSupported()) {
                try {
                    java.awt.Desktop.getDesktop().open(debugDir.toFile());
                } catch (IOException e) {
                    // A failure to open the folder is only logged. The file was already written,
                    // so the path is still returned.
                    log.warn("Failed to open folder: {}", e.getMessage());
                }
            }

            return filePath;
        } catch (IOException e) {
            log.error("Failed to export chrome trace: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Open Perfetto UI in the default browser.
     * Drag and drop the exported .json file into Perfetto UI to visualize.
     */
    public static void openPerfetto() {
        if (!java.awt.Desktop.isDesktopSupported()) {
            log.warn("Desktop API not supported - cannot open browser");
            return;
        }
        try {
            java.awt.Desktop.getDesktop().browse(java.net.URI.create("https://ui.perfetto.dev/"));
            log.info("Opened Perfetto UI - drag and drop the exported .json file to load it");
        } catch (IOException e) {
            log.error("Failed to open browser: {}", e.getMessage());
        }
    }

    /**
     * Convenience method: export trace file, open folder, and open Perfetto.
     */
    public static Path exportAndOpen() {
        Path path = exportChromeTrace(true);  // Opens folder in file explorer
        // Perfetto opens only after a successful export, so there is always a file to load.
        if (path != null) {
            openPerfetto();
        }
        return path;
    }
}
