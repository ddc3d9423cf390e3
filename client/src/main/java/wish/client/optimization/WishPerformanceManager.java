/*
 * Static facade over WishNativeEngine. init loads the engine and then logs its version, worker
 * thread count and SIMD level. getStats fills one shared metrics array from the engine and wraps
 * it, together with the engine status, in an immutable EngineStats snapshot that also derives a
 * reduction percentage and an average mesh time. The has* methods find out whether optional mods
 * are present by trying to load one of their classes by name.
 */
package wish.client.optimization;

/**
 * Static facade over the native engine: status, metrics and detection
 * of optional performance mods.
 */
public final class WishPerformanceManager {
    /**
     * One array shared by every getStats call, so no new array is made per call; getStats is
     * synchronized so two callers cannot fill it at the same time and mix their values. Only slots
     * 0 to 3 are read.
     */
    private static final long[] METRICS_BUFFER = new long[5];

    // Initialize the engine
    public static void init() {
        // The engine is loaded before the log line so that the version, thread count and SIMD
        // level printed come from the loaded engine.
        WishNativeEngine.loadEngine();
        System.out.println("[WishPerformanceManager] Initialized. Status: " +
                getVersion() + " (Threads: " + getWorkerThreads() + ", SIMD: " + getSimdLevel() + ")");
    }

    public static class EngineStats {
        public final boolean nativeLoaded;
        public final boolean nativeEnabled;
        public final String version;
        public final int simdLevel;
        public final int workerThreads;
        public final long sectionsMeshed;
        public final long quadsGenerated;
        public final long quadsSaved;
        public final double quadsReductionPercent;
        public final long avgMeshMicros;

        public EngineStats(boolean nativeLoaded, boolean nativeEnabled, String version,
                           int simdLevel, int workerThreads, long sectionsMeshed,
                           long quadsGenerated, long quadsSaved, long totalMeshMicros) {
            this.nativeLoaded = nativeLoaded;
            this.nativeEnabled = nativeEnabled;
            this.version = version;
            this.simdLevel = simdLevel;
            this.workerThreads = workerThreads;
            this.sectionsMeshed = sectionsMeshed;
            this.quadsGenerated = quadsGenerated;
            this.quadsSaved = quadsSaved;
            // Quads saved are counted as a share of generated plus saved: 300 generated and 100
            // saved give 100 * 100.0 / 400 = 25.0 percent; a total of zero gives 0.0 and avoids
            // dividing by zero.
            long totalQuads = quadsGenerated + quadsSaved;
            this.quadsReductionPercent = totalQuads > 0 ? (quadsSaved * 100.0 / totalQuads) : 0.0;
            // Integer division drops the remainder: 1000 total micros over 3 sections gives 333;
            // with no sections the result is 0 instead of a division by zero.
            this.avgMeshMicros = sectionsMeshed > 0 ? (totalMeshMicros / sectionsMeshed) : 0;
        }

        public String getSimdName() {
            // Levels 1 to 3 have names; any other value, including 0 or a negative number, falls
            // to "Scalar / None".
            switch (simdLevel) {
                case 1: return "SSE4.1";
                case 2: return "AVX2";
                case 3: return "AVX2 + FMA";
                default: return "Scalar / None";
            }
        }
    }

    public static boolean isNativeEngineAvailable() {
        return WishNativeEngine.isLoaded();
    }

    public static boolean isNativeEngineEnabled() {
        return true; // Always reported as enabled
    }

    public static void setNativeEngineEnabled(boolean enabled) {
        WishNativeEngine.setEnabled(true); // Always enabled, the argument is ignored
    }

    public static String getVersion() {
        return WishNativeEngine.getVersion();
    }

    public static int getSimdLevel() {
        return WishNativeEngine.getSimdLevel();
    }

    public static int getWorkerThreads() {
        return WishNativeEngine.getWorkerThreads();
    }

    public static synchronized EngineStats getStats() {
        // The engine writes its counters into the shared buffer in this order: sections meshed,
        // quads generated, quads saved, total mesh micros.
        WishNativeEngine.getMetrics(METRICS_BUFFER);
        return new EngineStats(
                WishNativeEngine.isLoaded(),
                WishNativeEngine.isEnabled(),
                WishNativeEngine.getVersion(),
                WishNativeEngine.getSimdLevel(),
                WishNativeEngine.getWorkerThreads(),
                METRICS_BUFFER[0],
                METRICS_BUFFER[1],
                METRICS_BUFFER[2],
                METRICS_BUFFER[3]
        );
    }

    // --- Detection of optional mods ---
    
    public static boolean hasSodium() {
        // Class.forName also runs the static initializer of the class when it finds it. Two fully
        // qualified names are tried in turn, and the mod counts as present if either one resolves.
        try {
            Class.forName("me.jellysquid.mods.sodium.client.SodiumClientMod");
            return true;
        } catch (ClassNotFoundException e) {
            try {
                Class.forName("net.caffeinemc.mods.sodium.client.SodiumClientMod");
                return true;
            } catch (ClassNotFoundException e2) {
                return false;
            }
        }
    }

    public static boolean hasIris() {
        // Each of the remaining probes tries a single class name; a ClassNotFoundException means
        // the mod is absent.
        try {
            Class.forName("net.irisshaders.iris.Iris");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean hasLithium() {
        try {
            Class.forName("me.jellysquid.mods.lithium.common.LithiumMod");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean hasFerriteCore() {
        try {
            Class.forName("malte0811.ferritecore.FerriteCoreMod");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
