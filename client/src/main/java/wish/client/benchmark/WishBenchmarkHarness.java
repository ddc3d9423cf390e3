/*
 * Runs a scripted in-game benchmark on a daemon thread. It polls for the client and an initial
 * screen, then applies optimized or baseline module settings depending on the mode. Next it opens
 * a world named New World, waits for field_1724 and field_1687, samples FPS and heap use, and
 * saves a screenshot and a JSON report before stopping the client. Calls that act on the game go
 * through the client's execute, while waiting and sampling stay on the worker thread. Each wait is
 * a bounded polling loop, and the run returns early without a report if the client or the world
 * never appears.
 */
package wish.client.benchmark;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class WishBenchmarkHarness {
    /**
     * Returns at once. The work runs on a daemon thread named WishBenchmarkWorker, so it does not
     * keep the JVM alive, and any throwable is logged instead of escaping.
     */
    public static void startBenchmark(String mode) {
        System.out.println("[WishBenchmark] Starting benchmark worker thread for mode: " + mode);
        Thread worker = new Thread(() -> {
            try {
                runBenchmark(mode);
            } catch (Throwable t) {
                System.err.println("[WishBenchmark] Error during benchmark: " + t);
                t.printStackTrace();
            }
        }, "WishBenchmarkWorker");
        worker.setDaemon(true);
        worker.start();
    }

    private static void runBenchmark(String mode) {
        // Only after, in any letter case, selects the optimized path; any other value, including
        // null, runs the baseline.
        boolean optimized = "after".equalsIgnoreCase(mode);

        // 1. Wait for Minecraft client and main TitleScreen
        System.out.println("[WishBenchmark] Waiting for TitleScreen initialization...");
        net.minecraft.class_310 client = null;
        // Polls once per second for up to 120 seconds until the client and field_1755 exist and
        // field_1755's class name lacks class_424; exceptions while probing are ignored and
        // polling continues.
        for (int i = 0; i < 120; i++) {
            sleep(1000L);
            try {
                client = net.minecraft.class_310.method_1551();
                if (client != null && client.field_1755 != null) {
                    String cls = client.field_1755.getClass().getName();
                    if (!cls.contains("class_424")) {
                        System.out.println("[WishBenchmark] Found active screen at " + i + "s: " + cls);
                        break;
                    }
                }
            } catch (Throwable ignored) {}
        }

        // Only a null client or a null field_1755 aborts here.
        if (client == null || client.field_1755 == null) {
            System.err.println("[WishBenchmark] Timed out waiting for TitleScreen.");
            return;
        }

        // Wait a bit more before configuring modules
        sleep(3000L);

        // 2. Configure modules based on mode
        if (optimized) {
            System.out.println("[WishBenchmark] Running with Wish Client INTERNAL mod optimizations...");
            wish.client.optimization.WishInternalOptimizer.applyInternalOptimizations();
            wish.client.optimization.WishInternalOptimizer.applyNativePerformanceSubsettings();
            wish.client.modules.WishModuleManager.getInstance().toggleModule("FPS", true);
        } else {
            System.out.println("[WishBenchmark] Running with raw baseline mod settings...");
            // The baseline turns off PERFORMANCE_OPTIONS and CULL_LOGS; both modes enable FPS.
            wish.client.modules.WishModuleManager manager = wish.client.modules.WishModuleManager.getInstance();
            manager.toggleModule("PERFORMANCE_OPTIONS", false);
            manager.toggleModule("CULL_LOGS", false);
            manager.toggleModule("FPS", true);
        }

        // A final copy is needed because client is reassigned in the loop and lambdas can capture
        // only effectively final locals.
        final net.minecraft.class_310 gameClient = client;

        // 3. Initiate world launch on Minecraft main thread
        System.out.println("[WishBenchmark] Launching into 'New World'...");
        // The world launch is queued through execute, so this thread goes straight on to the spawn
        // wait instead of blocking on it.
        gameClient.execute(() -> {
            try {
                gameClient.method_41735().method_57784("New World", () -> {
                    System.out.println("[WishBenchmark] World load cancelled/exited.");
                });
            } catch (Throwable t) {
                System.err.println("[WishBenchmark] Failed to launch world: " + t);
                t.printStackTrace();
            }
        });

        // 4. Wait for player entity to exist in world (max 90 seconds)
        System.out.println("[WishBenchmark] Waiting for player to spawn into world...");
        for (int i = 0; i < 90; i++) {
            sleep(1000L);
            if (gameClient.field_1724 != null && gameClient.field_1687 != null) {
                System.out.println("[WishBenchmark] Player successfully in world after " + i + "s!");
                break;
            }
        }

        if (gameClient.field_1724 == null || gameClient.field_1687 == null) {
            System.err.println("[WishBenchmark] Player failed to enter world.");
            return;
        }

        // 5. Wait for terrain to load and world to stabilize (22 seconds)
        System.out.println("[WishBenchmark] Stabilizing world chunks and rendering (22s)...");
        sleep(22000L);

        if (optimized) {
            wish.client.optimization.WishInternalOptimizer.applyNativePerformanceSubsettings(); // Re-apply native performance subsettings
        }

        // 6. Record frame rates & metrics for 10 seconds (100 samples at 100ms intervals)
        System.out.println("[WishBenchmark] Recording 100 frame/performance samples...");
        List<Integer> fpsSamples = new ArrayList<>();
        List<Long> memSamples = new ArrayList<>();
        // 100 samples taken 100 ms apart cover about 10 seconds. Non-positive FPS readings are
        // dropped, but every memory sample is kept as used heap in MiB, that is total minus free,
        // divided by 1,048,576.
        for (int i = 0; i < 100; i++) {
            sleep(100L);
            int fps = gameClient.method_47599();
            if (fps > 0) fpsSamples.add(fps);
            memSamples.add((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024));
        }

        // 7. Take in-game screenshot
        String shotPath = "/home/player/benchmark_" + mode + ".png";
        captureScreenshot(shotPath);
        System.out.println("[WishBenchmark] Captured in-game screenshot: " + shotPath);

        // 8. Calculate metrics
        if (fpsSamples.isEmpty()) {
            fpsSamples.add(gameClient.method_47599());
        }
        java.util.Collections.sort(fpsSamples);
        int minFps = fpsSamples.get(0);
        int maxFps = fpsSamples.get(fpsSamples.size() - 1);
        double avgFps = 0;
        for (int f : fpsSamples) avgFps += f;
        avgFps /= fpsSamples.size();
        
        // 1% Low FPS (1st percentile)
        int p1Idx = Math.max(0, (int)(fpsSamples.size() * 0.01));
        int p1Low = fpsSamples.get(p1Idx);

        // Frame times are derived from FPS: an average of 125 FPS gives 8.00 ms, and the minimum
        // FPS gives the worst frame time; zero FPS yields 0 instead of a division by zero.
        double avgFrametimeMs = avgFps > 0 ? 1000.0 / avgFps : 0;
        double maxFrametimeMs = minFps > 0 ? 1000.0 / minFps : 0;

        long avgMem = 0;
        for (long m : memSamples) avgMem += m;
        if (!memSamples.isEmpty()) avgMem /= memSamples.size();

        System.out.printf("[WishBenchmark] Mode: %s | Avg FPS: %.1f | Min: %d | Max: %d | 1%% Low: %d | FrameTime: %.2f ms | Heap: %d MB\n",
                mode, avgFps, minFps, maxFps, p1Low, avgFrametimeMs, avgMem);

        // 9. Write report to JSON file
        String reportPath = "/home/player/wish_benchmark_" + mode + ".json";
        // A write failure is only printed, and the run still goes on to shut the client down.
        try (FileWriter writer = new FileWriter(reportPath)) {
            String json = String.format(
                "{\n" +
                "  \"mode\": \"%s\",\n" +
                "  \"optimized\": %b,\n" +
                "  \"avg_fps\": %.2f,\n" +
                "  \"min_fps\": %d,\n" +
                "  \"max_fps\": %d,\n" +
                "  \"p1_low_fps\": %d,\n" +
                "  \"avg_frametime_ms\": %.2f,\n" +
                "  \"max_frametime_ms\": %.2f,\n" +
                "  \"avg_memory_mb\": %d,\n" +
                "  \"screenshot\": \"%s\",\n" +
                "  \"status\": \"SUCCESS\"\n" +
                "}\n",
                mode, optimized, avgFps, minFps, maxFps, p1Low, avgFrametimeMs, maxFrametimeMs, avgMem, shotPath
            );
            writer.write(json);
            writer.flush();
            System.out.println("[WishBenchmark] Saved benchmark report to: " + reportPath);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // 10. Wait 2 more seconds, then stop the client (exit the JVM if that fails)
        sleep(2000L);
        System.out.println("[WishBenchmark] Benchmark complete. Exiting Minecraft...");
        // Shutdown is queued through execute; if method_1592 throws, System.exit(0) ends the JVM
        // instead.
        gameClient.execute(() -> {
            try {
                gameClient.method_1592(); // Stop Minecraft client
            } catch (Throwable t) {
                System.exit(0);
            }
        });
    }

    /**
     * Interruption is swallowed, so an interrupt only shortens the current wait and does not stop
     * the benchmark.
     */
    private static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException ignored) {}
    }

    /**
     * Tries the framebuffer capture first and accepts it only if the file exists and exceeds 1000
     * bytes. Otherwise it runs an external screenshot command on the host with fixed display
     * environment variables and waits for it to finish.
     */
    private static void captureScreenshot(String path) {
        try {
            wish.client.ui.WishTitleScreenController.saveFramebufferScreenshot(new java.io.File(path));
            if (new java.io.File(path).exists() && new java.io.File(path).length() > 1000) {
                return;
            }
        } catch (Throwable ignored) {}

        try {
            ProcessBuilder pb = new ProcessBuilder("flatpak-spawn", "--host", "grim", path);
            pb.environment().put("WAYLAND_DISPLAY", "wayland-1");
            pb.environment().put("DISPLAY", ":1");
            pb.environment().put("XDG_RUNTIME_DIR", "/run/user/1000");
            pb.start().waitFor();
        } catch (Throwable t) {
            System.err.println("[WishBenchmark] Screenshot failed: " + t);
        }
    }
}
