package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Diagnostics for render-graph commands: a command-creation stack-trace registry plus a list of
 * live records, a per-thread geometry context used to tag them, and a snapshot of the records.
 *
 * <p>Stack capture is doubly disabled by default: globally off unless render-graph stats are
 * enabled, and even then off until {@link #setStackCaptureEnabled(boolean)} is called explicitly.
 */
public final class CommandDebugRegistry {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("CommandDebugRegistry");

    // Global switch, cached once: when false every public method returns early.
    // The collections below are only allocated when the flag is on.
    private static final boolean statsEnabled = WishFlags.isRenderGraphStats();

    // Stack-capture toggle - the expensive part - only honoured while stats are on.
    private static volatile boolean captureEnabled = false;

    /** identity -> stack trace of recorded commands. */
    private static final Map<SelfClosing, StackTraceElement[]> stackTraces =
            statsEnabled ? new IdentityHashMap<>(256) : null;

    /** Live records, in creation order. */
    private static final List<CommandRecord> records =
            statsEnabled ? new ArrayList<>(256) : null;

    /** Copy of the records taken by the last {@link #takeSnapshot()}. */
    private static volatile List<CommandRecord> snapshot = Collections.emptyList();

    private CommandDebugRegistry() {}

    /**
     * One captured draw command: its type, when and where it was created, and - when a geometry
     * context was set - the geometry that produced it.
     */
    public static final class CommandRecord {
        public final String commandType;
        public final int index;
        public final long timestampNanos;
        public final StackTraceElement[] stackTrace;
        /** Geometry context active when the command was recorded, or null when untagged. */
        @Nullable public final String geometryType;
        @Nullable public final String geometryDetails;
        @Nullable public final String batcherName;
        /** Index of the geometry pass that emitted this command, or -1 when untagged. */
        public final int geometryIndex;

        CommandRecord(String type, int index, long ts, StackTraceElement[] st) {
            // Untagged records use -1 for geometryIndex and null for the geometry strings.
            this(type, index, ts, st, null, null, null, -1);
        }

        CommandRecord(String type, int index, long ts, StackTraceElement[] st,
                      @Nullable String geometryType, @Nullable String geometryDetails,
                      @Nullable String batcherName, int geometryIndex) {
            this.commandType = type;
            this.index = index;
            this.timestampNanos = ts;
            this.stackTrace = st;
            this.geometryType = geometryType;
            this.geometryDetails = geometryDetails;
            this.batcherName = batcherName;
            this.geometryIndex = geometryIndex;
        }

        /** Best-effort "where this was created": the first frame outside the registry plumbing. */
        public String getOriginSummary() {
            if (stackTrace == null || stackTrace.length == 0) return "(enable stack capture)";
            for (StackTraceElement e : stackTrace) {
                String cn = e.getClassName();
                // Skips JDK, registry and DeferredCommandList frames, so the first remaining frame
                // is reported.
                if (cn.startsWith("java.") || cn.startsWith("sun.")
                        || cn.contains("CommandDebugRegistry")
                        || cn.contains("DeferredCommandList")) continue;
                // For a class with no package, lastIndexOf returns -1 and the full name is kept.
                String simple = cn.substring(cn.lastIndexOf('.') + 1);
                return simple + "." + e.getMethodName() + ":" + e.getLineNumber();
            }
            return "(no relevant frames)";
        }

        /** "Geometry (details) via batcher" when tagged, else the batcher alone, else "unknown". */
        public String getGeometrySummary() {
            if (geometryType == null) return batcherName != null ? batcherName : "unknown";
            StringBuilder sb = new StringBuilder(geometryType);
            if (geometryDetails != null) sb.append(" (").append(geometryDetails).append(")");
            if (batcherName != null) sb.append(" via ").append(batcherName);
            return sb.toString();
        }
    }

    /** Geometry context active on the current thread while a render is in flight. */
    public static final class GeometryContext {
        public final String geometryType;
        @Nullable public final String details;
        @Nullable public final String batcherName;

        public GeometryContext(String geometryType, @Nullable String details, @Nullable String batcherName) {
            this.geometryType = geometryType;
            this.details = details;
            this.batcherName = batcherName;
        }
    }

    // === Geometry context ===

    private static final ThreadLocal<GeometryContext> currentContext = new ThreadLocal<>();

    /** Tags the commands recorded next on this thread. */
    public static void setGeometryContext(String geometryType, @Nullable String details, @Nullable String batcherName) {
        if (!statsEnabled) return;
        // The context is per thread and stays until cleared, so every later command on this thread
        // is tagged with it.
        currentContext.set(new GeometryContext(geometryType, details, batcherName));
    }

    /** Clear this thread's geometry context. */
    public static void clearGeometryContext() {
        if (!statsEnabled) return;
        currentContext.remove();
    }

    @Nullable
    public static GeometryContext getGeometryContext() {
        return statsEnabled ? currentContext.get() : null;
    }

    // === Control ===

    /** Stack-capture switch (off by default). No-op while stats are globally off. */
    public static void setStackCaptureEnabled(boolean enabled) {
        if (!statsEnabled) {
            LOGGER.warn("Cannot enable command stack capture - render-graph stats are off");
            return;
        }
        captureEnabled = enabled;
        if (enabled) {
            LOGGER.info("Command stack capture ENABLED - performance will be impacted");
        } else {
            LOGGER.info("Command stack capture DISABLED");
            // Only the stack-trace map is cleared here; live records stay until takeSnapshot.
            clear();
        }
    }

    public static boolean isStackCaptureEnabled() {
        return statsEnabled && captureEnabled;
    }

    // === Registration ===

    public static void recordCommand(SelfClosing command) {
        // captureEnabled is volatile and read without the lock, so a toggle is seen by the next
        // call.
        if (!statsEnabled || !captureEnabled) return;
        if (stackTraces == null || records == null) return;
        // The trace includes this method's own frame; getOriginSummary and formatStackTrace skip
        // registry frames.
        StackTraceElement[] prune = new Throwable().getStackTrace();
        String type = command.getClass().getSimpleName();
        long now = System.nanoTime();
        GeometryContext ctx = currentContext.get();
        String geo = ctx != null ? ctx.geometryType : null;
        String details = ctx != null ? ctx.details : null;
        String batcher = ctx != null ? ctx.batcherName : null;
        int geometryIndex = RenderGraphStats.getCurrentPass();
        // stackTraces is the single lock guarding both collections.
        synchronized (stackTraces) {
            stackTraces.put(command, prune);
            // The index is zero-based creation order and restarts at 0 after each takeSnapshot.
            // Recording the same command twice replaces its trace but adds a second record.
            records.add(new CommandRecord(type, records.size(), now, prune, geo, details, batcher, geometryIndex));
        }
    }

    // === Query ===

    @Nullable
    public static StackTraceElement[] getStackTrace(SelfClosing command) {
        if (!statsEnabled || stackTraces == null) return null;
        synchronized (stackTraces) {
            return stackTraces.get(command);
        }
    }

    // === Formatting ===

    /** Formatted, short stack trace for logging. Filters out Java internals to focus on user code. */
    public static String formatStackTrace(SelfClosing command) {
        StackTraceElement[] prune = getStackTrace(command);
        // Null when stats are off, when capture was off at creation, or after clear or
        // takeSnapshot.
        if (prune == null) {
            return "Stack not available (enable with CommandDebugRegistry.setStackCaptureEnabled(true))";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Command created at:\n");

        int frames = 0;
        for (StackTraceElement e : prune) {
            String className = e.getClassName();
            if (className.startsWith("java.") || className.startsWith("sun.") || className.contains("CommandDebugRegistry")) continue;
            sb.append("  ");
            // Marks frames whose class name contains feather or selvotro.
            if (className.contains("feather") || className.contains("selvotro")) {
                sb.append("-> ");
            } else {
                sb.append("   ");
            }
            sb.append(className)
                    .append(".").append(e.getMethodName())
                    .append("(").append(e.getFileName())
                    .append(":").append(e.getLineNumber())
                    .append(")\n");
            // The count is checked after appending, so at most 13 frames are printed before the
            // truncation line.
            if (++frames > 12) {
                sb.append("  ... (truncated)\n");
                break;
            }
        }
        return sb.toString();
    }

    public static void logDebugInfo(SelfClosing command) {
        LOGGER.info("=== Command Debug Info ===");
        LOGGER.info("Type: {}", command.getClass().getSimpleName());
        LOGGER.info(formatStackTrace(command));
        LOGGER.info("==========================");
    }

    public static void clear() {
        if (!statsEnabled || stackTraces == null) return;
        synchronized (stackTraces) {
            stackTraces.clear();
        }
    }

    /**
     * Snapshot the live records and reset the live registry - the snapshot is only replaced when
     * there is something to save, so an empty frame keeps the previous snapshot.
     */
    public static void takeSnapshot() {
        if (!statsEnabled || stackTraces == null || records == null) return;
        synchronized (stackTraces) {
            // With no records, the previous snapshot is kept.
            if (!records.isEmpty()) {
                // Swap in a copy of the records with a single volatile write.
                snapshot = new ArrayList<>(records);
            }
            stackTraces.clear();
            records.clear();
        }
    }

    public static int getTrackedCount() {
        if (!statsEnabled || stackTraces == null) return 0;
        synchronized (stackTraces) {
            // Counts distinct commands, so it can be lower than the number of records.
            return stackTraces.size();
        }
    }

    /** The last snapshot, oldest-first. */
    public static List<CommandRecord> getSnapshot() {
        return snapshot;
    }

    /** Copy of the live records, oldest-first (taken under the capture lock). */
    public static List<CommandRecord> getLiveRecords() {
        if (!statsEnabled || records == null) return Collections.emptyList();
        // records and stackTraces are created from the same flag, so the lock object is non-null
        // whenever records is.
        synchronized (stackTraces) {
            return new ArrayList<>(records);
        }
    }
}
