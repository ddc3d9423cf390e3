package gg.telvavio.profiling.agent.bootstrap;

/**
 * The agent's settings, read once from system properties when the agent starts (e.g.
 * -Ddawn.profiling=3). The method lists may be replaced by a loaded curation.
 */
public final class AgentRuntime {

    /**
     * Bit flags: 0b001 profiles the client's @ProfileClass classes, 0b010 its mixin classes; the
     * client reads further bits itself (0b100, 0b1000 dynamic zones). Zero turns profiling off.
     */
    public static final int PERFORMANCE_PROFILING = Integer.getInteger("dawn.profiling", 0);

    /**
     * Keeps the client's mixins and start from running (-Ddawn.client.disabled=true).
     */
    public static final boolean DISABLE_DAWN_CLIENT = Boolean.getBoolean("dawn.client.disabled");

    public static final boolean TRACY_FRAME_CAPTURE = Boolean.getBoolean("dawn.tracy.frameCapture");
    public static final boolean TRACY_SPARSE_CAPTURE = Boolean.getBoolean("dawn.tracy.sparseCapture");
    public static final boolean TRACY_FRAME_PLOTS = Boolean.getBoolean("dawn.tracy.framePlots");
    public static final int RECORDING_MAX_MEMORY_MB = Integer.getInteger("dawn.tracy.recordingMaxMemoryMb", 512);

    /**
     * "Class#method" or "Class.method" entries, comma-separated in the system properties.
     */
    public static String[] PROFILED_METHODS = list("dawn.profiling.methods");
    public static String[] EXCLUDED_METHODS = list("dawn.profiling.excluded");
    public static String[] CALLSTACK_ZONES = list("dawn.profiling.callstack");

    /**
     * Packages whose classes are all profiled, with or without @ProfileClass.
     */
    private static final String[] FULLY_PROFILED_PACKAGES = list("dawn.profiling.packages");

    private AgentRuntime() {}

    public static boolean isTracyClientDisabled() {
        return Boolean.getBoolean("dawn.tracy.disabled");
    }

    public static boolean isFullyProfiledPackage(final String className) {
        for (final String name : FULLY_PROFILED_PACKAGES) {
            final String root = name.trim().replace('.', '/');
            if (!root.isEmpty() && className.startsWith(root.endsWith("/") ? root : root + "/")) {
                return true;
            }
        }
        return false;
    }

    private static String[] list(final String property) {
        final String value = System.getProperty(property, "");
        return value.isEmpty() ? new String[0] : value.split(",");
    }

}
