package gg.telvavio.profiling.agent.bootstrap.profiling;

import gg.telvavio.profiling.agent.bootstrap.AgentRuntime;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The profiler zones of the agent and the calls that instrumented methods make when they enter and
 * leave them. Stand-in for the Tracy profiler binding, which is not part of this project: instead
 * of sending zones to Tracy it records, per zone, how often it was entered and left and the time
 * spent in it. A zone id is the zone's index in {@link #zones()}.
 */
public final class TracyManager {

    private static final List<Zone> ZONES = new CopyOnWriteArrayList<>();

    // Dynamic zones opened by name (beginZone) reuse one zone per name.
    private static final Map<String, Long> DYNAMIC_ZONES = new ConcurrentHashMap<>();

    // Per thread: {zone id, start nanos} of every zone entered and not yet left, innermost last.
    private static final ThreadLocal<ArrayDeque<long[]>> OPEN_ZONES = ThreadLocal.withInitial(ArrayDeque::new);

    private static final AtomicLong FRAMES = new AtomicLong();

    private TracyManager() {}

    /**
     * Registers the zone of a method (class given by internal name). Empty when the Tracy client is
     * disabled, in which case the method is left unwrapped.
     */
    public static OptionalLong registerZone(final String className, final String methodName, final int line) {
        if (AgentRuntime.isTracyClientDisabled()) {
            return OptionalLong.empty();
        }
        return OptionalLong.of(register(className.replace('/', '.') + "." + methodName, line));
    }

    public static void profileMethodStart(final long zoneId) {
        enter(zoneId);
    }

    public static void profileMethodEnd(final long zoneId) {
        leave(zoneId);
    }

    /**
     * The variants for zones listed in CALLSTACK_ZONES; the zone is marked as capturing callstacks.
     */
    public static void profileMethodStartTimed(final long zoneId) {
        ZONES.get((int) zoneId).callstack = true;
        enter(zoneId);
    }

    public static void profileMethodEndTimed(final long zoneId) {
        leave(zoneId);
    }

    /**
     * Opens a zone by name on the current thread, closed by the next {@link #endZone()}.
     */
    public static void beginZone(final String name, final int color) {
        final long zoneId = DYNAMIC_ZONES.computeIfAbsent(name, n -> register(n, -1));
        ZONES.get((int) zoneId).color = color;
        enter(zoneId);
    }

    /**
     * Closes the innermost zone still open on the current thread, if any.
     */
    public static void endZone() {
        final long[] open = OPEN_ZONES.get().peekLast();
        if (open != null) {
            leave(open[0]);
        }
    }

    /**
     * Sets the text or color of the innermost zone open on the current thread, if any.
     */
    public static void zoneText(final String text) {
        final long[] open = OPEN_ZONES.get().peekLast();
        if (open != null) {
            ZONES.get((int) open[0]).text = text;
        }
    }

    public static void zoneColor(final int color) {
        final long[] open = OPEN_ZONES.get().peekLast();
        if (open != null) {
            ZONES.get((int) open[0]).color = color;
        }
    }

    public static void markFrame() {
        FRAMES.incrementAndGet();
    }

    public static long frames() {
        return FRAMES.get();
    }

    public static List<Zone> zones() {
        return List.copyOf(ZONES);
    }

    private static long register(final String name, final int line) {
        synchronized (ZONES) {
            ZONES.add(new Zone(name, line));
            return ZONES.size() - 1;
        }
    }

    private static void enter(final long zoneId) {
        ZONES.get((int) zoneId).entered.incrementAndGet();
        OPEN_ZONES.get().addLast(new long[]{zoneId, System.nanoTime()});
    }

    private static void leave(final long zoneId) {
        final Zone zone = ZONES.get((int) zoneId);
        zone.left.incrementAndGet();
        final ArrayDeque<long[]> open = OPEN_ZONES.get();
        if (!open.isEmpty() && open.peekLast()[0] == zoneId) {
            zone.nanos.addAndGet(System.nanoTime() - open.removeLast()[1]);
        }
    }

    public static final class Zone {
        private final String name;
        private final int line;
        private final AtomicLong entered = new AtomicLong();
        private final AtomicLong left = new AtomicLong();
        private final AtomicLong nanos = new AtomicLong();
        private volatile boolean callstack;
        private volatile int color;
        private volatile String text;

        private Zone(final String name, final int line) {
            this.name = name;
            this.line = line;
        }

        /** "package.Class.method" for method zones, the given name for dynamic ones. */
        public String name() {
            return this.name;
        }

        public int line() {
            return this.line;
        }

        public long entered() {
            return this.entered.get();
        }

        public long left() {
            return this.left.get();
        }

        public long nanos() {
            return this.nanos.get();
        }

        public boolean callstack() {
            return this.callstack;
        }

        public int color() {
            return this.color;
        }

        public String text() {
            return this.text;
        }

        @Override
        public String toString() {
            return this.name + " (line " + this.line + "): entered " + this.entered() + ", left " + this.left()
                    + ", " + this.nanos() / 1000 + " us";
        }
    }

}
