package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.Object2IntArrayMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Render graph statistics collector.
 *
 * <p>Counts task begins/ends, skipped tasks, flushes, commands (with byte totals),
 * state settings, scopes and values, and keeps task, value and scope records.
 * Everything is active only in development mode.
 *
 * <p>Stack traces for scopes and values are captured only when enabled via
 * {@link #setStackCapture(boolean)}.
 *
 * <p>{@link #takeSnapshot()} stores the current data and resets it.
 */
public final class RenderGraphStats {

    private static final Logger logger = DevLog.getLogger("RenderGraphStats");
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private static final DateTimeFormatter timestampFormat =
            DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    /**
     * Read once when the class initializes, so changing development mode later has no effect. The
     * maps and lists below are null exactly when this is false, and every method checks it before
     * touching them.
     */
    private static final boolean enabled = FeatherFlags.isDevelopmentModeEnabled();

    // ── Scalar counters ──
    private static final AtomicInteger beginCount = new AtomicInteger();
    private static final AtomicInteger endCount = new AtomicInteger();
    private static final AtomicInteger skippedCount = new AtomicInteger();
    private static final AtomicInteger flushCount = new AtomicInteger();
    private static final AtomicInteger commandCount = new AtomicInteger();
    private static final AtomicInteger stateCount = new AtomicInteger();
    private static final AtomicInteger scopeCount = new AtomicInteger();
    private static final AtomicInteger valueCount = new AtomicInteger();
    private static final AtomicLong byteCount = new AtomicLong();

    // ── Per-type breakdown maps ──
    private static final Object2IntMap<String> valueCounts =
            enabled ? new Object2IntArrayMap<>() : null;
    private static final Object2IntMap<String> stateCounts =
            enabled ? new Object2IntArrayMap<>() : null;

    // ── List buffers ──
    private static final List<TaskRecord> taskRecords = enabled ? new ArrayList<>() : null;
    private static final List<ValueRecord> valueRecords = enabled ? new ArrayList<>() : null;
    private static final List<ScopeRecord> scopeRecords = enabled ? new ArrayList<>() : null;

    // ── Caller tracking ──
    private static final ThreadLocal<Integer> callerIndex = new ThreadLocal<>();
    private static final ThreadLocal<Integer> commandIndex = new ThreadLocal<>();

    // ── Stack-trace capture toggle ──
    private static volatile boolean stackCapture = false;

    // ── Snapshot state ──
    private static volatile StatsSnapshot snapshot = new StatsSnapshot();

    private RenderGraphStats() {
    }

    // ══════════════════════════════════════════════════════════════════════════════
    // Task lifecycle counters (always-on)
    // ══════════════════════════════════════════════════════════════════════════════

    /**
     * Count a task begin call (always-on).
     */
    public static void countBegin() {
        // Callers invoke the counter methods unconditionally; this check makes them no-ops outside
        // development mode.
        if (enabled) {
            beginCount.incrementAndGet();
        }
    }

    /**
     * Count a task end call (always-on).
     */
    public static void countEnd() {
        if (enabled) {
            endCount.incrementAndGet();
        }
    }

    /**
     * Count a skipped task (always-on).
     */
    public static void countSkipped() {
        if (enabled) {
            skippedCount.incrementAndGet();
        }
    }

    /**
     * Count a flush call (always-on).
     */
    public static void countFlush() {
        if (enabled) {
            flushCount.incrementAndGet();
        }
    }

    // ══════════════════════════════════════════════════════════════════════════════
    // Task records
    // ══════════════════════════════════════════════════════════════════════════════

    /**
     * Records a task.
     *
     * @param name      task name
     * @param category  task category
     * @param raster    true if this is a raster task
     * @param startTime first stored value
     * @param endTime   second stored value
     */
    public static void addTaskRecord(String name, String category, boolean raster,
                                     int startTime, int endTime) {
        if (!enabled || taskRecords == null) {
            return;
        }

        // Each list is guarded by its own monitor. takeSnapshot copies and clears under the same
        // lock, so an add never interleaves with a copy or clear of the same list.
        synchronized (taskRecords) {
            taskRecords.add(new TaskRecord(name, category, raster ? "raster" : "task",
                    startTime, endTime));
        }
    }

    // ══════════════════════════════════════════════════════════════════════════════
    // Raster command recording
    // ══════════════════════════════════════════════════════════════════════════════

    /**
     * Counts and records a skipped raster pass.
     *
     * @param phase  render phase
     * @param ctx    raster context
     */
    public static void recordSkipped(RenderPhase phase, RasterRenderPassImpl ctx) {
        // Goes through countSkipped, which does its own enabled check. The record is stored with
        // endTime 0, and its name gets the suffix, e.g. "Shadow" becomes "Shadow [SKIPPED]".
        countSkipped();
        recordCommandWithSuffix(phase, ctx, " [SKIPPED]", 0);
    }

    /**
     * Records a raster pass.
     *
     * @param phase   render phase
     * @param ctx     raster context
     * @param endTime second stored value
     */
    public static void recordCommand(RenderPhase phase, RasterRenderPassImpl ctx, int endTime) {
        recordCommandWithSuffix(phase, ctx, null, endTime);
    }

    private static void recordCommandWithSuffix(RenderPhase phase, RasterRenderPassImpl ctx,
                                                @Nullable String suffix, int endTime) {
        // Checked before ctx is read, so ctx is never dereferenced when disabled.
        if (!enabled) {
            return;
        }

        // Attachments and producers may be null. Each one then becomes a null field in the record
        // instead of throwing.
        TextureHandle colorTarget = ctx.getColorAttachment();
        TextureHandle depthTarget = ctx.getDepthAttachment();
        SceneCollectListener scenePass = ctx.getSceneProducer();
        CommandCollector commandPass = ctx.getCommandProducer();

        // Raster records get -1 for both indices. Plain task records from the five-argument
        // TaskRecord constructor get 0.
        addRasterRecord(
                suffix == null ? ctx.getName() : ctx.getName() + suffix,
                phase.name(),
                ctx.getSlot(),
                endTime,
                colorTarget != null ? colorTarget.getName() : null,
                depthTarget != null ? depthTarget.getName() : null,
                ctx.getColorLoadOp() != null ? ctx.getColorLoadOp().toString() : null,
                ctx.getDepthLoadOp() != null ? ctx.getDepthLoadOp().toString() : null,
                scenePass != null ? scenePass.getClass().getSimpleName() : null,
                commandPass != null ? commandPass.getClass().getSimpleName() : null,
                -1,
                -1
        );
    }

    private static void addRasterRecord(String name, String category, int startTime, int endTime,
                                        @Nullable String resourceName,
                                        @Nullable String resourceType,
                                        @Nullable String sourceName,
                                        @Nullable String targetName,
                                        @Nullable String resourceClass,
                                        @Nullable String targetClass,
                                        int firstIndex,
                                        int secondIndex) {
        if (!enabled || taskRecords == null) {
            return;
        }

        synchronized (taskRecords) {
            taskRecords.add(new TaskRecord(name, category, "raster", startTime, endTime,
                    resourceName, resourceType, sourceName, targetName,
                    resourceClass, targetClass, firstIndex, secondIndex));
        }
    }

    // ══════════════════════════════════════════════════════════════════════════════
    // Basic counters (always-on)
    // ══════════════════════════════════════════════════════════════════════════════

    /**
     * Add command data (always-on).
     */
    public static void addBytes(int bytes) {
        if (enabled) {
            // Each call counts as one command regardless of size. The byte total is kept as a
            // long, so many int additions do not wrap.
            commandCount.incrementAndGet();
            byteCount.addAndGet(bytes);
        }
    }

    /**
     * Record a state setting (always-on).
     */
    public static void recordState(String type) {
        if (enabled) {
            stateCount.incrementAndGet();

            // Object2IntArrayMap is not thread-safe, so every merge and clear locks the map.
            // mergeInt stores 1 for a type's first occurrence and adds 1 after that.
            synchronized (stateCounts) {
                stateCounts.mergeInt(type, 1, Integer::sum);
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════════════
    // Scopes & values
    // ══════════════════════════════════════════════════════════════════════════════

    /**
     * Increment the scope counter (always-on).
     */
    public static void countScope() {
        if (enabled) {
            scopeCount.incrementAndGet();
        }
    }

    /**
     * Begin a scope and return its index. The stack trace is kept only
     * while stack-trace capture is enabled.
     *
     * @param scopeType scope type
     * @param detail    optional detail
     * @return scope index, or -1 if disabled
     */
    public static int beginScope(String scopeType, @Nullable String detail) {
        if (!enabled || scopeRecords == null) {
            return -1;
        }

        // scopeCount is also bumped by countScope. A scope that is both counted and begun
        // therefore adds 2.
        scopeCount.incrementAndGet();
        // The stack is captured outside the lock to keep the critical section short. With capture
        // off, no Throwable is created.
        StackTraceElement[] trace = stackCapture ? new Throwable().getStackTrace() : null;

        int index;

        synchronized (scopeRecords) {
            // The index is read inside the same lock as the add, so it always equals the record's
            // position in the list. Indices restart at 0 after each takeSnapshot clears the list.
            index = scopeRecords.size();
            scopeRecords.add(new ScopeRecord(scopeType, index, detail, trace));
        }

        return index;
    }

    /**
     * Set the caller index for recorded values.
     */
    public static void setCallerIndex(int index) {
        if (enabled) {
            callerIndex.set(index);
        }
    }

    /**
     * Clear the caller index.
     */
    public static void clearCallerIndex() {
        if (enabled) {
            // After remove, get returns null, which the readers turn into -1.
            callerIndex.remove();
        }
    }

    /**
     * Set the current command index.
     */
    public static void setCommandIndex(int index) {
        if (enabled) {
            commandIndex.set(index);
        }
    }

    /**
     * Clear the current command index.
     */
    public static void clearCommandIndex() {
        if (enabled) {
            commandIndex.remove();
        }
    }

    /**
     * Gets the current command index, or -1 if disabled or not set.
     */
    public static int getCommandIndex() {
        if (!enabled) {
            return -1;
        }

        Integer index = commandIndex.get();

        // Unboxing is avoided when unset: null maps to -1, the same value returned when disabled.
        return index != null ? index : -1;
    }

    /**
     * Enables or disables stack-trace capture.
     */
    public static void setStackCapture(boolean capture) {
        // Volatile so a toggle from any thread is seen by the next record. Records already stored
        // keep whatever trace they were created with.
        stackCapture = capture;
    }

    /**
     * Returns whether stack-trace capture is enabled.
     */
    public static boolean isStackCapture() {
        return stackCapture;
    }

    /**
     * Records a value with no details.
     *
     * @param name event name
     */
    public static void recordEvent(String name) {
        // Stored with value 0 and no detail or unit. It still counts toward valueCount and the
        // per-name map.
        addValueRecord(name, null, null, 0);
    }

    /**
     * Counts a value and adds a value record. The stack trace is kept only
     * while stack-trace capture is enabled.
     *
     * @param name   value name
     * @param detail optional detail string
     * @param unit   optional unit string
     * @param value  numeric value
     */
    public static void addValueRecord(String name, @Nullable String detail,
                                      @Nullable String unit, float value) {
        if (!enabled) {
            return;
        }

        // Counting happens before the list check. The per-name totals therefore still update if
        // valueRecords were ever null while enabled.
        valueCount.incrementAndGet();

        synchronized (valueCounts) {
            valueCounts.mergeInt(name, 1, Integer::sum);
        }

        if (valueRecords == null) {
            return;
        }

        Integer callerIdx = callerIndex.get();
        // -1 marks a value recorded while no caller index was set on this thread.
        int caller = callerIdx != null ? callerIdx : -1;
        StackTraceElement[] stackTrace = stackCapture ? new Throwable().getStackTrace() : null;

        synchronized (valueRecords) {
            // As in beginScope, the index is the list size taken under the lock, so it matches the
            // position getValue looks up.
            valueRecords.add(new ValueRecord(name, valueRecords.size(), detail, unit, value,
                    caller, stackTrace));
        }
    }

    /**
     * Get the index of the last value record, or -1 if disabled or empty.
     */
    public static int lastValueIndex() {
        if (!enabled || valueRecords == null) {
            return -1;
        }

        synchronized (valueRecords) {
            // Gives -1 for an empty list. Another thread may add right after the lock is released,
            // so the result can be stale at once.
            return valueRecords.size() - 1;
        }
    }

    // ══════════════════════════════════════════════════════════════════════════════
    // Snapshot & accessors
    // ══════════════════════════════════════════════════════════════════════════════

    /**
     * Takes a snapshot of current stats and resets all counters.
     */
    public static void takeSnapshot() {
        if (!enabled) {
            return;
        }

        // Snapshot command registry
        CommandDebugRegistry.snapshot();

        // Each list is copied under its own lock, one after another. The three lists are not
        // captured in a single atomic step.
        List<TaskRecord> tasks = null;

        if (taskRecords != null) {
            synchronized (taskRecords) {
                tasks = new ArrayList<>(taskRecords);
                taskRecords.clear();
            }
        }

        List<ValueRecord> values = null;

        if (valueRecords != null) {
            synchronized (valueRecords) {
                values = new ArrayList<>(valueRecords);
                valueRecords.clear();
            }
        }

        List<ScopeRecord> scopes = null;

        if (scopeRecords != null) {
            synchronized (scopeRecords) {
                scopes = new ArrayList<>(scopeRecords);
                scopeRecords.clear();
            }
        }

        Object2IntMap<String> valueTotals = null;

        if (valueCounts != null) {
            synchronized (valueCounts) {
                valueTotals = new Object2IntArrayMap<>(valueCounts);
                valueCounts.clear();
            }
        }

        Object2IntMap<String> stateTotals = null;

        if (stateCounts != null) {
            synchronized (stateCounts) {
                stateTotals = new Object2IntArrayMap<>(stateCounts);
                stateCounts.clear();
            }
        }

        // The volatile write publishes the finished snapshot. getSnapshot callers see either the
        // old object or the fully built new one.
        snapshot = new StatsSnapshot(
                beginCount.getAndSet(0),
                endCount.getAndSet(0),
                skippedCount.getAndSet(0),
                flushCount.getAndSet(0),
                commandCount.getAndSet(0),
                stateCount.getAndSet(0),
                scopeCount.getAndSet(0),
                valueCount.getAndSet(0),
                byteCount.getAndSet(0),
                valueTotals,
                stateTotals,
                tasks,
                values,
                scopes
        );

    }

    /**
     * Returns whether stats collection is enabled.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the latest stats snapshot.
     */
    public static StatsSnapshot getSnapshot() {
        return snapshot;
    }

    /**
     * Returns the current begin count.
     */
    public static int getBeginCount() {
        return enabled ? beginCount.get() : 0;
    }

    /**
     * Returns the current end count.
     */
    public static int getEndCount() {
        return enabled ? endCount.get() : 0;
    }

    /**
     * Returns the current command count.
     */
    public static int getCommandCount() {
        return enabled ? commandCount.get() : 0;
    }

    /**
     * Returns the current state count.
     */
    public static int getStateCount() {
        return enabled ? stateCount.get() : 0;
    }

    // ══════════════════════════════════════════════════════════════════════════════
    // Snapshot class
    // ══════════════════════════════════════════════════════════════════════════════

    /**
     * Snapshot of render graph statistics.
     */
    public static final class StatsSnapshot {
        // Scalar counters
        public final int beginCount;
        public final int endCount;
        public final int skippedCount;
        public final int rasterCount;
        public final int commandCount;
        public final int stateCount;
        public final int scopeCount;
        public final int flushCount;
        public final long byteCount;

        // Breakdown maps (copies of the live data)
        public final Object2IntMap<String> valueCounts;
        public final Object2IntMap<String> stateCounts;

        // List buffers (copies of the live data, empty if none)
        public final List<TaskRecord> taskRecords;
        public final List<ValueRecord> valueRecords;
        public final List<ScopeRecord> scopeRecords;

        /**
         * Initial value of the snapshot field: all zeros, null maps and empty lists. getSnapshot
         * therefore never returns null.
         */
        public StatsSnapshot() {
            this(0, 0, 0, 0, 0, 0, 0, 0, 0L, null, null, null, null, null);
        }

        public StatsSnapshot(int beginCount, int endCount, int skippedCount,
                             int rasterCount, int commandCount, int stateCount,
                             int scopeCount, int flushCount, long byteCount,
                             Object2IntMap<String> valueCounts,
                             Object2IntMap<String> stateCounts,
                             List<TaskRecord> taskRecords,
                             List<ValueRecord> valueRecords,
                             List<ScopeRecord> scopeRecords) {
            this.beginCount = beginCount;
            this.endCount = endCount;
            this.skippedCount = skippedCount;
            this.rasterCount = rasterCount;
            this.commandCount = commandCount;
            this.stateCount = stateCount;
            this.scopeCount = scopeCount;
            this.flushCount = flushCount;
            this.byteCount = byteCount;
            this.valueCounts = valueCounts;
            this.stateCounts = stateCounts;
            // The lists are never null, so getScope and getValue can call size() directly. The two
            // maps may still be null.
            this.taskRecords = taskRecords != null ? taskRecords : List.of();
            this.valueRecords = valueRecords != null ? valueRecords : List.of();
            this.scopeRecords = scopeRecords != null ? scopeRecords : List.of();
        }

        /**
         * Returns the total task count (begin + end).
         */
        public int getTaskTotal() {
            // Begins and ends are added together. Three tasks that each begin and end give 6.
            return beginCount + endCount;
        }

        /**
         * Returns skipped count + raster count.
         */
        public int getRasterTotal() {
            return skippedCount + rasterCount;
        }

        /**
         * Returns a scope record by index, or null.
         */
        @Nullable
        public ScopeRecord getScope(int index) {
            // Bounds check covers the -1 index returned by beginScope when disabled, as well as
            // indices from a later frame than this snapshot.
            if (index >= 0 && index < scopeRecords.size()) {
                return scopeRecords.get(index);
            }
            return null;
        }

        /**
         * Returns a value record by index, or null.
         */
        @Nullable
        public ValueRecord getValue(int index) {
            if (index >= 0 && index < valueRecords.size()) {
                return valueRecords.get(index);
            }
            return null;
        }
    }

    // ══════════════════════════════════════════════════════════════════════════════
    // Task record
    // ══════════════════════════════════════════════════════════════════════════════

    /**
     * Individual task record.
     */
    public static final class TaskRecord {
        public final String name;
        public final String category;
        public final String kind;
        public final int startTime;
        public final int endTime;

        @Nullable
        public final String resourceName;

        @Nullable
        public final String resourceType;

        @Nullable
        public final String sourceName;

        @Nullable
        public final String targetName;

        @Nullable
        public final String resourceClass;

        @Nullable
        public final String targetClass;

        public final int firstIndex;
        public final int secondIndex;

        /**
         * Delegates with null resource fields and 0 for both indices.
         */
        TaskRecord(String name, String category, String kind, int startTime, int endTime) {
            this(name, category, kind, startTime, endTime,
                    null, null, null, null, null, null, 0, 0);
        }

        TaskRecord(String name, String category, String kind, int startTime, int endTime,
                   @Nullable String resourceName, @Nullable String resourceType,
                   @Nullable String sourceName, @Nullable String targetName,
                   @Nullable String resourceClass, @Nullable String targetClass,
                   int firstIndex, int secondIndex) {
            this.name = name;
            this.category = category;
            this.kind = kind;
            this.startTime = startTime;
            this.endTime = endTime;
            this.resourceName = resourceName;
            this.resourceType = resourceType;
            this.sourceName = sourceName;
            this.targetName = targetName;
            this.resourceClass = resourceClass;
            this.targetClass = targetClass;
            this.firstIndex = firstIndex;
            this.secondIndex = secondIndex;
        }
    }

    // ══════════════════════════════════════════════════════════════════════════════
    // Scope record
    // ══════════════════════════════════════════════════════════════════════════════

    /**
     * Scope record with an optional stack trace.
     */
    public static final class ScopeRecord {
        public final String name;
        public final int index;

        @Nullable
        public final String detail;

        @Nullable
        public final StackTraceElement[] stackTrace;

        ScopeRecord(String name, int index, @Nullable String detail,
                    @Nullable StackTraceElement[] stackTrace) {
            this.name = name;
            this.index = index;
            this.detail = detail;
            this.stackTrace = stackTrace;
        }

        /**
         * Returns concise origin info from the stack trace (skipping internal frames).
         */
        public String getOrigin() {
            // The trace is null whenever stack capture was off when the record was made.
            if (stackTrace == null || stackTrace.length == 0) {
                return "(enable stack capture)";
            }

            for (StackTraceElement element : stackTrace) {
                String className = element.getClassName();

                // Skip Java internals and instrumentation
                if (className.startsWith("java.") ||
                    className.startsWith("sun.") ||
                    className.contains("RenderGraphStats") ||
                    className.contains("SceneDataDebugRegistry")) {
                    continue;
                }

                // Returns the first remaining frame as a simple class name, e.g. "a.b.Pass",
                // method run, line 12 gives "Pass.run:12". With no package, lastIndexOf gives -1
                // and the whole name is kept.
                return className.substring(className.lastIndexOf('.') + 1) + "." +
                       element.getMethodName() + ":" + element.getLineNumber();
            }

            // Reached when every captured frame was filtered out.
            return "(no relevant frames)";
        }
    }

    // ══════════════════════════════════════════════════════════════════════════════
    // Value record
    // ══════════════════════════════════════════════════════════════════════════════

    /**
     * Value record with command index association.
     */
    public static final class ValueRecord {
        public final String name;
        public final int index;

        @Nullable
        public final String detail;

        @Nullable
        public final String extra;

        public final float value;
        public final int commandIndex;

        @Nullable
        public final StackTraceElement[] stackTrace;

        ValueRecord(String name, int index, @Nullable String detail,
                    @Nullable String extra, float value) {
            // Delegates with command index -1 and no stack trace.
            this(name, index, detail, extra, value, -1, null);
        }

        ValueRecord(String name, int index, @Nullable String detail,
                    @Nullable String extra, float value, int commandIndex,
                    @Nullable StackTraceElement[] stackTrace) {
            this.name = name;
            this.index = index;
            this.detail = detail;
            this.extra = extra;
            this.value = value;
            this.commandIndex = commandIndex;
            this.stackTrace = stackTrace;
        }

        /**
         * Returns concise origin info from the stack trace (skipping internal frames).
         */
        public String getOrigin() {
            if (stackTrace == null || stackTrace.length == 0) {
                return "(enable stack capture)";
            }

            for (StackTraceElement element : stackTrace) {
                String className = element.getClassName();

                // Skip Java internals and instrumentation
                if (className.startsWith("java.") ||
                    className.startsWith("sun.") ||
                    className.contains("RenderGraphStats") ||
                    className.contains("FSceneCollector")) {
                    continue;
                }

                return className.substring(className.lastIndexOf('.') + 1) + "." +
                       element.getMethodName() + ":" + element.getLineNumber();
            }

            return "(no relevant frames)";
        }
    }

    // ══════════════════════════════════════════════════════════════════════════════
    // Export
    // ══════════════════════════════════════════════════════════════════════════════

    /**
     * Build a JSON string in Chrome Trace Event format for Perfetto
     * from the last command registry snapshot.
     *
     * @return JSON string, or null if no data available
     */
    public static String buildChromeTrace() {
        if (!enabled) {
            return null;
        }

        // Reads the registry state saved by the last takeSnapshot, not live data. Nothing is
        // exported before the first snapshot.
        List<CommandDebugRegistry.CommandRecord> commands = CommandDebugRegistry.getLastSnapshot();

        // Null here is what exportTrace reports as "no command data".
        if (commands.isEmpty()) {
            return null;
        }

        JsonArray traceEvents = new JsonArray();
        // Times are rebased so the earliest command sits at 0. The orElse default is only a
        // fallback, since the list is known to be non-empty.
        long minTime = commands.stream()
                .mapToLong(cmd -> cmd.timeNanos)
                .min()
                .orElse(0);

        // Add instant events for each command
        for (CommandDebugRegistry.CommandRecord cmd : commands) {
            JsonObject event = new JsonObject();
            event.addProperty("name", cmd.typeName);
            event.addProperty("cat", "command");
            event.addProperty("ph", "i"); // instant event
            // Nanoseconds to the microseconds the trace format expects. A command 1,500,000 ns
            // after the earliest gets ts 1500.0.
            event.addProperty("ts", (cmd.timeNanos - minTime) / 1000.0); // microseconds
            event.addProperty("pid", 1);
            event.addProperty("tid", 1);
            // Instant events with global scope are drawn across the whole timeline, not on a
            // single thread track.
            event.addProperty("s", "g"); // global scope

            JsonObject eventArgs = new JsonObject();
            eventArgs.addProperty("origin", cmd.describeOrigin());
            eventArgs.addProperty("index", cmd.sequence);
            event.add("args", eventArgs);

            traceEvents.add(event);
        }

        // Add process name metadata
        JsonObject procName = new JsonObject();
        procName.addProperty("name", "process_name");
        // "M" marks a metadata event. Its pid and tid must match the values on the command events
        // for the names to apply to them.
        procName.addProperty("ph", "M");
        procName.addProperty("pid", 1);

        JsonObject procArgs = new JsonObject();
        procArgs.addProperty("name", "Feather Render Graph");
        procName.add("args", procArgs);
        traceEvents.add(procName);

        // Add thread name metadata
        JsonObject threadName = new JsonObject();
        threadName.addProperty("name", "thread_name");
        threadName.addProperty("ph", "M");
        threadName.addProperty("pid", 1);
        threadName.addProperty("tid", 1);

        JsonObject threadArgs = new JsonObject();
        threadArgs.addProperty("name", "Render Thread");
        threadName.add("args", threadArgs);
        traceEvents.add(threadName);

        JsonObject root = new JsonObject();
        root.add("traceEvents", traceEvents);
        // Only affects how the viewer labels times; ts values stay in microseconds.
        root.addProperty("displayTimeUnit", "ms");

        return gson.toJson(root);
    }

    /**
     * Export the chrome trace to a timestamped JSON file.
     *
     * @return path to the exported file, or null on failure
     */
    public static Path exportTrace() {
        return exportTrace(false);
    }

    /**
     * Export the chrome trace to a timestamped JSON file, optionally opening the output folder.
     *
     * @param openFolder if true, opens the folder containing the export in the system file manager
     * @return path to the exported file, or null on failure
     */
    public static Path exportTrace(boolean openFolder) {
        String json = buildChromeTrace();

        if (json == null) {
            logger.warn("No command data to export (enable stack capture first)");
            return null;
        }

        // Second resolution. Two exports in the same second produce the same name, and writeString
        // truncates the earlier file.
        String timestamp = LocalDateTime.now().format(timestampFormat);
        String filename = "render_trace_" + timestamp + ".json";

        try {
            // Relative path, so the folder is created under the process's working directory.
            Path debugDir = Path.of("feather_debug");
            // No-op when the folder already exists.
            Files.createDirectories(debugDir);

            Path outputPath = debugDir.resolve(filename);
            Files.writeString(outputPath, json);

            logger.info("Chrome trace exported to: {}", outputPath.toAbsolutePath());

            // Open the folder containing the export
            if (openFolder && Desktop.isDesktopSupported()) {
                // A failure to open the folder is only logged. The export still counts as
                // successful and its path is returned.
                try {
                    Desktop.getDesktop().open(debugDir.toFile());
                } catch (IOException e) {
                    logger.warn("Failed to open folder: {}", e.getMessage());
                }
            }

            return outputPath;
        } catch (IOException e) {
            logger.error("Failed to export chrome trace: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Open Perfetto UI in the default browser.
     */
    public static void openPerfetto() {
        if (!Desktop.isDesktopSupported()) {
            logger.warn("Desktop API not supported - cannot open browser");
            return;
        }

        try {
            Desktop.getDesktop().browse(URI.create("https://ui.perfetto.dev/"));
            logger.info("Opened Perfetto UI - drag and drop the exported .json file to load it");
        } catch (IOException e) {
            logger.error("Failed to open browser: {}", e.getMessage());
        }
    }

    /**
     * Export the chrome trace, opening its folder, and open Perfetto.
     *
     * @return path to the exported file, or null on failure
     */
    public static Path exportAndOpen() {
        Path path = exportTrace(true);

        // The browser is opened only after a file was actually written.
        if (path != null) {
            openPerfetto();
        }

        return path;
    }

}
