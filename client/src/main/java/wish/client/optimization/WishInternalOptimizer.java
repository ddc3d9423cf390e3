/*
 * Starts the client-side optimizations and then keeps a performance module's config switched on.
 * The first call while inactive starts the native core, the thread optimizer, the GL cache reset
 * and the text cache clear, each wrapped so that one failure still lets the next step run. Every
 * call then asks for the sub-settings step, which starts a daemon worker that polls by reflection
 * until an injector is available. The worker writes boolean fields on the module's config and
 * calls applyConfig. setActive and the feature setters toggle the same static flags and the culler
 * and text cache, so everything here is process-wide state.
 */
package wish.client.optimization;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import wish.client.modules.WishModuleManager;

/**
 * ═════════════════════════════════════════════════════════════════════════════
 *  WishOptimizer  —  Internal Mod Optimization Engine
 *
 *  Sets up the Rust native core, the thread optimizer, the OpenGL uniform and
 *  state cache and the text measurement cache, and enables the client's native
 *  performance sub-settings via reflection.
 * ═════════════════════════════════════════════════════════════════════════════
 */
public class WishInternalOptimizer {

    // ── State ────────────────────────────────────────────────────────────────
    private static volatile boolean active                = false;
    /**
     * Set only by a worker that succeeds; once it is true, no further worker is started.
     */
    private static volatile boolean subSettingsApplied = false;
    /**
     * Controls the buffer, uniform-dedup and program-dedup config fields; the worker reads it at
     * the moment it applies them.
     */
    private static volatile boolean nativeBuffersEnabled  = true;
    private static volatile boolean threadOptimizerEnabled = true;
    /**
     * Records that setActive(false) ran, so a later setActive(true) knows it must re-enable the
     * dependent features.
     */
    private static volatile boolean deactivated = false;
    /**
     * Read and written only inside synchronized methods; it prevents a second worker from starting
     * while one is still alive.
     */
    private static Thread subSettingsWorker;

    // ── Public API ───────────────────────────────────────────────────────────

    /**
     * Call once during mod initialization (after Minecraft launches).
     * Applies all optimizations in order.
     */
    public static synchronized void applyInternalOptimizations() {
        // Later calls skip steps 1 to 3 but still reach step 4.
        if (!active) {
            active = true;
            System.out.println("==================================================");
            System.out.println("  [WishOptimizer] ACTIVATING INTERNAL MOD OPTIMIZATIONS");
            System.out.println("  Hardware Target: Intel ADL Hybrid CPU + Mesa Intel GPU");
            System.out.println("==================================================");

            // 1. Rust native core
            try {
                // Catching Throwable also covers linkage errors, so a native library that fails to
                // load only produces a warning.
                WishRustBridge.init();
                System.out.println("[WishOptimizer] Rust Native Core: " + WishRustBridge.getVersion());
            } catch (Throwable t) {
                System.err.println("[WishOptimizer] Rust Native Core init warning: " + t);
            }

            // 2. Thread priority
            try {
                WishThreadOptimizer.start(net.minecraft.class_310.method_1551());
            } catch (Throwable t) {
                System.err.println("[WishOptimizer] Warning: Could not adjust thread priority: " + t);
            }

            // 3. Render loop optimizations
            try {
                WishGlOptimizer.reset();
                System.out.println("[WishOptimizer] OpenGL Uniform & State Cache initialized.");
            } catch (Throwable t) {
                System.err.println("[WishOptimizer] GL Optimizer init error: " + t);
            }

            WishTextCache.clear();
            System.out.println("[WishOptimizer] Two-generation Text Measurement Cache ready.");
        }

        // 4. Auto-enable/force native Performance Options sub-settings via reflection with retry worker
        applyNativePerformanceSubsettings();
    }

    public static synchronized void applyNativePerformanceSubsettings() {
        // The flag is set only after the worker succeeds; while a worker is still polling, no
        // further worker is started.
        if (subSettingsApplied || (subSettingsWorker != null && subSettingsWorker.isAlive())) return;

        // Run native reflection applying in a background thread loop with polling retry logic,
        // so the settings are forced on as soon as the client's module container is available.
        Thread worker = new Thread(() -> {
            // 60 attempts with 500 ms sleeps gives about 30 seconds, plus the time each attempt
            // takes.
            int attempts = 0;
            while (attempts < 60) { // Try for up to 30 seconds
                try {
                    // An exception counts the same as a failed attempt.
                    if (tryApplyNativeSettings()) {
                        subSettingsApplied = true;
                        return;
                    }
                } catch (Throwable ignored) {}

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt ends polling without setting the flag, so a later call can
                    // start a fresh worker.
                    break;
                }
                attempts++;
            }
        }, "WishOptimizerSubsettingsWorker");
        // Daemon status keeps this worker from holding the JVM open at exit.
        worker.setDaemon(true);
        // The field is assigned and the worker started while the lock is held, so a caller waiting
        // on the lock then sees a live worker.
        subSettingsWorker = worker;
        worker.start();
    }

    private static boolean tryApplyNativeSettings() {
        try {
            // A class that is missing, or a null injector, means the host is not ready yet; the
            // attempt returns false and the worker retries.
            Object injector = Class.forName("net.selvotro.feather.Bootstrapper")
                    .getMethod("getInjector").invoke(null);
            if (injector == null) return false;

            WishModuleManager manager = WishModuleManager.getInstance();
            // These toggles run on every attempt that gets an injector, even if a later step
            // returns false and the attempt is retried.
            manager.toggleModule("PERFORMANCE_OPTIONS", true);
            manager.toggleModule("FPS",                 true);

            // Find the injector's getInstance(Class) method
            Method getInstance = null;
            // Takes the first public getInstance whose only parameter is a Class.
            for (Method method : injector.getClass().getMethods()) {
                if ("getInstance".equals(method.getName()) && method.getParameterCount() == 1 && method.getParameterTypes()[0] == Class.class) {
                    getInstance = method;
                    getInstance.setAccessible(true);
                    break;
                }
            }

            if (getInstance != null) {
                Class<?> moduleClass = Class.forName("net.selvotro.feather.PerformanceModule");
                Object pm = getInstance.invoke(injector, moduleClass);
                if (pm != null) {
                    Object pc = moduleClass.getMethod("getConfig").invoke(pm);
                    if (pc != null) {
                        Class<?> pcClass = pc.getClass();
                        // Fields the config lacks are skipped silently by setBooleanField, so
                        // success only means applyConfig returned without throwing.
                        setBooleanField(pcClass, pc, "bufferImprovements", nativeBuffersEnabled);
                        setBooleanField(pcClass, pc, "lightTextureImprovements", true);
                        setBooleanField(pcClass, pc, "uniformUploadDedup", nativeBuffersEnabled);
                        setBooleanField(pcClass, pc, "programDataDedup", nativeBuffersEnabled);
                        setBooleanField(pcClass, pc, "xwt", true);
                        setBooleanField(pcClass, pc, "lbt", true);
                        setBooleanField(pcClass, pc, "jcv", true);

                        // applyConfig runs only after all the field writes, so the module receives
                        // the whole set at once.
                        moduleClass.getMethod("applyConfig").invoke(pm);
                        System.out.println("[WishOptimizer] Successfully applied all native PERFORMANCE_OPTIONS sub-settings (buffers, lights, uniforms, shaders, entities, chunks)!");
                        return true;
                    }
                    return false;
                }
            }
            return false;

        } catch (Throwable ex) {
            // Swallow — polling worker will retry in the next iteration.
            return false;
        }
    }

    /**
     * Tries a public field first (inherited ones included), then a field declared on the class
     * itself (private ones included); if both fail, the value is left unchanged.
     */
    private static void setBooleanField(Class<?> cls, Object target, String fieldName, boolean value) {
        try {
            Field f = cls.getField(fieldName);
            f.setAccessible(true);
            f.setBoolean(target, value);
        } catch (Throwable ignored) {
            try {
                Field f = cls.getDeclaredField(fieldName);
                f.setAccessible(true);
                f.setBoolean(target, value);
            } catch (Throwable ignored2) {}
        }
    }

    public static boolean isOptimized() {
        return active;
    }

    public static synchronized void setActive(boolean value) {
        if (value) {
            // Dependent features are re-enabled only after an explicit deactivation; otherwise
            // this just reruns activation.
            if (deactivated && !active) {
                deactivated = false;
                threadOptimizerEnabled = true;
                WishEntityCuller.setEnabled(true);
                WishTextCache.setEnabled(true);
            }
            applyInternalOptimizations();
        } else {
            // Leaves subSettingsApplied and the GL cache as they are; only the thread optimizer,
            // culler and text cache are switched off.
            active = false;
            deactivated = true;
            threadOptimizerEnabled = false;
            try {
                WishThreadOptimizer.stop();
            } catch (Throwable ignored) {}
            WishEntityCuller.setEnabled(false);
            WishTextCache.setEnabled(false);
        }
    }

    public static boolean isNativeBuffersEnabled() {
        return nativeBuffersEnabled;
    }

    /**
     * The change is applied at once when the injector is available; otherwise only the flag
     * changes, and a still-polling worker picks it up.
     */
    public static void setNativeBuffersEnabled(boolean value) {
        nativeBuffersEnabled = value;
        try {
            Object injector = Class.forName("net.selvotro.feather.Bootstrapper").getMethod("getInjector").invoke(null);
            if (injector == null) return;

            for (Method method : injector.getClass().getMethods()) {
                if ("getInstance".equals(method.getName()) && method.getParameterCount() == 1 && method.getParameterTypes()[0] == Class.class) {
                    method.setAccessible(true);
                    Class<?> moduleClass = Class.forName("net.selvotro.feather.PerformanceModule");
                    Object pm = method.invoke(injector, moduleClass);
                    if (pm != null) {
                        Object pc = moduleClass.getMethod("getConfig").invoke(pm);
                        if (pc != null) {
                            Class<?> pcClass = pc.getClass();
                            setBooleanField(pcClass, pc, "bufferImprovements", nativeBuffersEnabled);
                            setBooleanField(pcClass, pc, "uniformUploadDedup", nativeBuffersEnabled);
                            setBooleanField(pcClass, pc, "programDataDedup", nativeBuffersEnabled);
                            moduleClass.getMethod("applyConfig").invoke(pm);
                        }
                    }
                    // Stops at the first matching getInstance, whether or not the module or its
                    // config was found.
                    break;
                }
            }
        } catch (Throwable ignored) {}
    }

    public static boolean isThreadOptimizerEnabled() {
        return threadOptimizerEnabled;
    }

    public static void setThreadOptimizerEnabled(boolean value) {
        // The flag is updated even if the start or stop call that follows throws.
        threadOptimizerEnabled = value;
        try {
            if (value) {
                WishThreadOptimizer.start(net.minecraft.class_310.method_1551());
            } else {
                WishThreadOptimizer.stop();
            }
        } catch (Throwable ignored) {}
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  PROFILE SYSTEM — one-click optimization presets
    // ─────────────────────────────────────────────────────────────────────────
    private static volatile WishOptimizationProfile currentProfile = WishOptimizationProfile.BALANCED;

    public static WishOptimizationProfile getProfile() { return currentProfile; }

    /**
     * A null profile is ignored; only the culling distances are taken from the profile, so a block
     * distance of 32 becomes a squared limit of 1024.
     */
    public static void setProfile(WishOptimizationProfile profile) {
        if (profile == null) return;
        currentProfile = profile;
        WishEntityCuller.setDistances(
            profile.getBlockEntityCullDist(),
            profile.getDecorativeEntityCullDist()
        );
        System.out.println("[WishOptimizer] Optimization profile changed -> " + profile.getDisplayName());
    }

    /**
     * Requests a garbage collection on a background thread and logs heap usage.
     */
    public static void trimMemory() {
        // Each call starts a new thread; System.gc is only a request, so the figures show whatever
        // heap state follows it.
        new Thread(() -> {
            try {
                System.gc();  // suggest GC — JVM decides
                Runtime rt = Runtime.getRuntime();
                // Integer division converts bytes to MiB, so 1,610,612,736 bytes in use logs as
                // 1536 MB.
                long used  = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
                long total = rt.totalMemory() / (1024 * 1024);
                System.out.println("[WishOptimizer] Proactive memory trim completed: "
                    + used + " MB used / " + total + " MB total");
            } catch (Throwable ignored) {}
        }, "WishMemoryTrimWorker").start();
    }

}
