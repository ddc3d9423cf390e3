/*
 * Runs a fixed set of timed workloads through the WishNativeEngine entry points twice, first with
 * the benchmark fallback mode switched on and then with it off, and prints the wall-clock time of
 * each. The three builder methods and main create all input buffers from fixed random seeds, so
 * repeated runs see the same data. The fallback flag is set globally through
 * setBenchmarkFallbackMode. main sets it before each group of calls and sets it back to false
 * before reading the engine's counters.
 */
package wish.client.benchmark;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

import wish.client.optimization.WishNativeEngine;

/**
 * Minecraft-ähnliches Microbenchmark für die native Wish-Engine.
 * Wird im Java-Fallback-Modus und im nativen Modus (über setBenchmarkFallbackMode umgeschaltet) ausgeführt.
 */
public class WishRustEngineBenchmark {

    /**
     * Writes 4096 ints, one per block, with x varying fastest, then z, then y, so a block sits at
     * index (y * 16 + z) * 16 + x. On layers 0 to 7, about one block in ten is 0 and the rest are
     * 1, except layer 7, which uses 2. Layers 8 to 10 hold 3 where (x + z) % 3 == 0, for example
     * at (0,0) and (1,2). Layers 11 to 15 stay 0. Seed 42 keeps the holes the same on every run.
     */
    private static ByteBuffer buildTestTerrainSection() {
        // 16x16x16 block section. 
        // Mischung aus Stein, Gras und Luft
        ByteBuffer section = ByteBuffer.allocateDirect(4096 * Integer.BYTES).order(ByteOrder.LITTLE_ENDIAN);
        Random rnd = new Random(42L);
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    int state = 0; 
                    if (y < 8) {
                        state = rnd.nextInt(10) == 0 ? 0 : (y == 7 ? 2 : 1); // Grass / Stone
                    } else if (y < 11) {
                        state = ((x + z) % 3 == 0) ? 3 : 0; // Wood in the air
                    }
                    section.putInt(state);
                }
            }
        }
        return section;
    }

    private static ByteBuffer buildFrustum() {
        // Six planes of four floats (A, B, C, D) each, 96 bytes in all. With D = 300, the first
        // plane x + 300 = 0 lies at x = -300 with its normal pointing toward +x, and the other
        // five mirror it on each axis.
        ByteBuffer f = ByteBuffer.allocateDirect(6 * 4 * Float.BYTES).order(ByteOrder.LITTLE_ENDIAN);
        // Ebenen in der Form Ax + By + Cz + D = 0.
        // Wir legen 6 Ebenen an, die einen Würfel von 300 Blöcken um den Ursprung abgrenzen
        float[] planes = new float[] {
            1.0f,  0.0f, 0.0f, 300.0f,
            -1.0f, 0.0f, 0.0f, 300.0f,
            0.0f,  1.0f, 0.0f, 300.0f,
            0.0f, -1.0f, 0.0f, 300.0f,
            0.0f,  0.0f, 1.0f, 300.0f,
            0.0f,  0.0f, -1.0f, 300.0f
        };
        for (float v : planes) f.putFloat(v);
        return f;
    }

    /**
     * Each box is six doubles, the minimum corner followed by the maximum corner, 48 bytes. x and
     * z minima fall in [-450, 450) and y minima in [-128, 128), and every box extends 16 blocks
     * along each axis from its minimum.
     */
    private static ByteBuffer buildAabbs(int count) {
        ByteBuffer aabbs = ByteBuffer.allocateDirect(count * 6 * Double.BYTES).order(ByteOrder.LITTLE_ENDIAN);
        Random rnd = new Random(1337L);
        for (int i = 0; i < count; i++) {
            // Verteilt die Sektionen rund um den Spieler (horizontal bis zu 450 Blöcke entfernt)
            double cx = (rnd.nextDouble() - 0.5) * 900.0;
            double cy = (rnd.nextDouble() - 0.5) * 256.0;
            double cz = (rnd.nextDouble() - 0.5) * 900.0;
            double extent = 16.0; // 16 blockbreites Chunk
            aabbs.putDouble(cx).putDouble(cy).putDouble(cz);
            aabbs.putDouble(cx + extent).putDouble(cy + extent).putDouble(cz + extent);
        }
        return aabbs;
    }

    public static void main(String[] args) {
        boolean loaded = WishNativeEngine.loadEngine();
        System.out.println("=== WISH CLIENT RUST ENGINE BENCHMARK ===");
        System.out.println("Native Loaded: " + loaded);
        System.out.println("Version: " + WishNativeEngine.getVersion());
        System.out.println("SIMD Level: " + WishNativeEngine.getSimdLevel() + " (2=AVX2, 1=SSE4.1)");
        System.out.println("Worker Threads: " + WishNativeEngine.getWorkerThreads());
        System.out.println();

        // Präparation Datenpuffer
        ByteBuffer section = buildTestTerrainSection();
        ByteBuffer quadOut = ByteBuffer.allocateDirect(4096 * 12).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer verticesOut = ByteBuffer.allocateDirect(112 * 4096).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer indicesOut = ByteBuffer.allocateDirect(24 * 4096).order(ByteOrder.LITTLE_ENDIAN);

        // Erzeuge eine Batch-Welt von 256 Sektionen (256 sections * 4096 = 1.048.576 Blöcke)
        int worldSections = 256;
        ByteBuffer worldBlocks = ByteBuffer.allocateDirect(worldSections * 4096 * 4).order(ByteOrder.LITTLE_ENDIAN);
        // Copies the single test section 256 times back to back. It rewinds the source before each
        // copy, so worldBlocks holds 256 identical sections, 256 * 4096 * 4 = 4 MiB.
        for (int i = 0; i < worldSections; i++) {
            section.rewind();
            for (int b = 0; b < 4096; b++) {
                worldBlocks.putInt(section.getInt());
            }
        }
        ByteBuffer quadCounts = ByteBuffer.allocateDirect(worldSections * 4).order(ByteOrder.LITTLE_ENDIAN);
        // Sized for at most 1024 quads of 12 bytes per section, matching the 1024 passed to
        // batchMeshSections. quadCounts holds one int per section.
        ByteBuffer batchQuadOut = ByteBuffer.allocateDirect(worldSections * 1024 * 12).order(ByteOrder.LITTLE_ENDIAN);

        ByteBuffer frustum = buildFrustum();
        int[] renderDistances = {8, 12, 16, 24, 32};

        ByteBuffer animStates = ByteBuffer.allocateDirect(512 * 4 * Float.BYTES).order(ByteOrder.LITTLE_ENDIAN);
        // All 512 animation entries and all 512 GUI inputs start from the same four floats.
        for (int i = 0; i < 512; i++) {
            animStates.putFloat(0).putFloat(100.0f).putFloat(12.0f).putFloat(0.0f);
        }

        ByteBuffer guiInput = ByteBuffer.allocateDirect(512 * 4 * Float.BYTES).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer guiOutput = ByteBuffer.allocateDirect(512 * 4 * Float.BYTES).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 512; i++) {
            guiInput.putFloat(200.0f).putFloat(42.0f).putFloat(2.0f).putFloat(4.0f);
        }

        // Aufwärmen der JVM / JNI
        for (int i = 0; i < 20; i++) {
            // Alternates both modes for 20 rounds so that each path has already run before any
            // timing starts.
            WishNativeEngine.setBenchmarkFallbackMode(true);
            WishNativeEngine.greedyMesh(section, quadOut, 4096);
            WishNativeEngine.setBenchmarkFallbackMode(false);
            WishNativeEngine.greedyMesh(section, quadOut, 4096);
        }


        // Wir führen jeden Test heiß durch. Erst den BEFORE-Fall (Pure Java Fallback aktiviert)
        // und danach den AFTER-Fall (Wish Rust Engine).
        for (boolean benchmarkAsBeforeFlag : new boolean[]{true, false}) {
            // true selects the Java fallback and runs first. The printed label depends only on
            // this flag, not on whether the native library loaded.
            WishNativeEngine.setBenchmarkFallbackMode(benchmarkAsBeforeFlag);
            String modeName = benchmarkAsBeforeFlag ? "BEFORE (Pure Java Fallback)" : "AFTER (Wish Rust Engine)";
            System.out.println("--------------------------------------------------");
            System.out.println("MODE: " + modeName);

            // Test Greedy Mesh für 1 Sektion (500 Sektionen gemessen)
            long start = System.nanoTime();
            int totalQ = 0;
            // Each iteration meshes the same section and converts the qc quads into vertex and
            // index data in the reused buffers. totalQ / 500 is integer division, so the printed
            // average is truncated.
            for (int i = 0; i < 500; i++) {
                int qc = WishNativeEngine.greedyMesh(section, quadOut, 4096);
                WishNativeEngine.buildVerticesAndIndices(quadOut, qc, verticesOut, indicesOut);
                totalQ += qc;
            }
            double meshTime = (System.nanoTime() - start) / 1_000_000.0;
            System.out.printf("1) 500x Section Mesh+Vert+Idx: %.2f ms (%.3f ms/section, avgQuads=%d)%n", meshTime, meshTime / 500.0, totalQ / 500);

            // Test Batch Mesh (256 Sektionen)
            start = System.nanoTime();
            // Timed as a single call with no repetition, unlike the other tests.
            int reportedQuads = WishNativeEngine.batchMeshSections(worldBlocks, worldSections, 1024, quadCounts, batchQuadOut);
            double batchMeshTime = (System.nanoTime() - start) / 1_000_000.0;
            System.out.printf("2) 256-Section World Batch Mesh: %.2f ms (totalQuads=%d)%n", batchMeshTime, reportedQuads);

            // Test Frustum Culling mit verschiedenen Render Distances
            for (int rd : renderDistances) {
                // A square of (2 * rd + 1) sections per side times four layers: rd = 8 gives 17 *
                // 17 * 4 = 1156 boxes, and rd = 32 gives 65 * 65 * 4 = 16900.
                int secCount = (rd * 2 + 1) * (rd * 2 + 1) * 4; // Vertikale Sektionen ~ 4 (0..64)
                ByteBuffer aabbs = buildAabbs(secCount);
                ByteBuffer visOutput = ByteBuffer.allocateDirect(secCount);
                // Render distance in blocks, squared: rd = 8 gives 128 * 128 = 16384.
                double cullDistSq = (rd * 16.0) * (rd * 16.0);

                start = System.nanoTime();
                int vis = 0;
                // The ten calls repeat identical inputs from camera (0, 64, 0). vis keeps only the
                // last call's count, and the total time is divided by ten to give a per-call
                // figure.
                for (int iter = 0; iter < 10; iter++) {
                    vis = WishNativeEngine.cullBatch(0.0, 64.0, 0.0, frustum, aabbs, secCount, cullDistSq, visOutput);
                }
                double cullTime = (System.nanoTime() - start) / 1_000_000.0 / 10.0;
                System.out.printf("3) Culling RD=%2d (%5d sections): %.3f ms/frame (visible=%d)%n", rd, secCount, cullTime, vis);
            }

            // Test Sort Draw
            ByteBuffer sortEntries = ByteBuffer.allocateDirect(4096 * 8).order(ByteOrder.LITTLE_ENDIAN);
            Random rndSort = new Random(99L);
            for (int i = 0; i < 4096; i++) {
                sortEntries.putInt(i).putFloat(rndSort.nextFloat() * 10000.0f);
            }
            start = System.nanoTime();
            for (int iter = 0; iter < 50; iter++) {
                WishNativeEngine.sortDrawBatch(sortEntries, 4096, true);
            }
            double sortTime = (System.nanoTime() - start) / 1_000_000.0 / 50.0;
            System.out.printf("4) Draw-Batch Sort (4096 items): %.3f ms/call%n", sortTime);

            // GUI Anims & Layout
            start = System.nanoTime();
            // Each of the 1000 frames steps all 512 animations with a 0.016 time step and then
            // lays out 512 GUI entries. animStates is not refilled between frames or between the
            // two modes.
            for (int iter = 0; iter < 1000; iter++) {
                WishNativeEngine.stepAnimations(animStates, 512, 0.016f);
                WishNativeEngine.computeGuiLayout(guiInput, guiOutput, 512, 0.0f, 0.0f, 4.0f, true);
            }
            double guiTime = (System.nanoTime() - start) / 1_000_000.0;
            System.out.printf("5) 1000x (512 GUI Anims + Layout): %.2f ms (%.4f ms/frame)%n", guiTime, guiTime / 1000.0);
        }

        // metrics has eight slots, but only indices 0 to 4 and 6 are printed.
        WishNativeEngine.setBenchmarkFallbackMode(false);
        long[] metrics = new long[8];
        WishNativeEngine.getMetrics(metrics);
        System.out.println("--------------------------------------------------");
        System.out.println("RUST TELEMETRY: sections_meshed=" + metrics[0] + ", quads_generated=" + metrics[1] + ", quads_saved_by_greedy=" + metrics[2] + ", native_micros=" + metrics[3] + ", workers=" + metrics[4] + ", chunks_culled=" + metrics[6]);
    }
}
