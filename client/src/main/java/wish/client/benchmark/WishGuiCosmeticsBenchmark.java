/*
 * Benchmarks the GUI and cosmetics caches and the native decoder, then checks several cache and
 * network behaviours, printing one summary line per step. It loads the native engine and gathers
 * up to 40 preview PNGs first, because every later step reuses those bytes. The steps then run in
 * order. First it decodes the PNGs with ImageIO and natively, then it times classpath lookups with
 * and without a map memo. After that it exercises the limits of WishLruCache and does a
 * WishDiskCache round trip. It then starts a loopback HttpServer to observe WishHttpClient
 * deduplication and retry, and finally compares a wardrobe folder scan with iterating a map.
 */
package wish.client.benchmark;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import wish.client.cache.WishDiskCache;
import wish.client.cache.WishLruCache;
import wish.client.net.WishHttpClient;
import wish.client.optimization.WishNativeEngine;
import wish.client.optimization.WishNativeHeavySystems;

/**
 * Standalone micro-benchmark and test runner for the GUI/cosmetics caches
 * and the Rust native engine, using cloak preview PNGs as the sample set.
 *
 * Java side: ImageIO decode into a direct RGBA buffer.
 * Rust side: native decode via JNI into a reusable direct buffer.
 */
public class WishGuiCosmeticsBenchmark {
    static {
        // Set in the static initializer so the property is in place before main touches ImageIO or
        // any AWT image class.
        System.setProperty("java.awt.headless", "true");
    }

    /**
     * Any IOException from reading samples or creating the server is thrown out of main and stops
     * all remaining steps.
     */
    public static void main(String[] args) throws Exception {
        // 1. Initialize native engine
        boolean loaded = WishNativeEngine.loadEngine();
        System.out.println("=== WISH GUI & COSMETICS BENCHMARK + TESTS ===");
        System.out.println("Rust Native Engine: " + loaded + " (" + WishNativeEngine.getVersion() + ")");

        // 2. Gather sample PNGs
        File cloakDir = new File("/home/player/Wish-Client/wish-fabric-client/assets/wish/textures/cosmetics/cloaks");
        File previewDir = new File(cloakDir, "previews");
        List<byte[]> samplePngs = new ArrayList<>();
        List<String> sampleNames = new ArrayList<>();
        // listFiles returns null for a missing or unreadable directory; the sample list then stays
        // empty, the decode loops do nothing, the disk step is skipped and the server falls back
        // to a four-byte body.
        File[] files = previewDir.listFiles((dir, name) -> name.endsWith(".png"));
        if (files != null) {
            // Caps the set at 40 files; with three passes that gives the 120 decodes named in the
            // output label, but only when at least 40 files exist.
            for (int i = 0; i < Math.min(files.length, 40); i++) {
                samplePngs.add(Files.readAllBytes(files[i].toPath()));
                sampleNames.add(files[i].getName());
            }
        }
        System.out.println("Sample cloak preview PNGs: " + samplePngs.size());

        // --- Benchmark 1: Decoding throughput (ImageIO Java vs Rust JNI) ---
        long jStartHeap = usedHeapBytes();
        long jStart = System.nanoTime();
        int javaDecoded = 0;
        for (int pass = 0; pass < 3; pass++) {
            for (byte[] png : samplePngs) {
                // ImageIO.read returns null for data it has no reader for, so such entries add
                // nothing to javaDecoded.
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
                if (img != null) {
                    int w = img.getWidth();
                    int h = img.getHeight();
                    int[] pixels = new int[w * h];
                    img.getRGB(0, 0, w, h, pixels, 0, w);
                    // A fresh direct buffer per image keeps allocation cost inside the timed Java
                    // path; the byte order does not affect the single-byte puts.
                    ByteBuffer direct = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
                    for (int p : pixels) {
                        // Unpacks the ARGB int into R, G, B, A bytes; for example 0x80FF0000
                        // becomes FF 00 00 80.
                        direct.put((byte) ((p >> 16) & 0xFF));
                        direct.put((byte) ((p >> 8) & 0xFF));
                        direct.put((byte) (p & 0xFF));
                        direct.put((byte) ((p >> 24) & 0xFF));
                    }
                    javaDecoded += w * h;
                }
            }
        }
        long jEnd = System.nanoTime();
        long jMs = (jEnd - jStart) / 1_000_000;
        // Divided into KB and clamped at zero, because a garbage collection during the loop can
        // leave used heap lower than at the start.
        long jUsedHeap = Math.max(0, (usedHeapBytes() - jStartHeap) / 1024);

        // One 16 MiB buffer, enough for 4,194,304 RGBA pixels such as 2048x2048, is reused for
        // every native decode so that no per-image allocation is timed.
        ByteBuffer rustDest = ByteBuffer.allocateDirect(16 * 1024 * 1024).order(ByteOrder.LITTLE_ENDIAN);
        if (!samplePngs.isEmpty()) {
            // Untimed warm-up call, so one-time costs of the first native call fall outside the
            // measured loop.
            WishNativeHeavySystems.decodeImageRgba(samplePngs.get(0), rustDest);
        }
        long rHeapStart = usedHeapBytes();
        long rStart = System.nanoTime();
        int rustDecoded = 0;
        for (int pass = 0; pass < 3; pass++) {
            for (byte[] png : samplePngs) {
                // Resets the position and limit before each decode so that every image is written
                // from the start of the shared buffer.
                rustDest.clear();
                long packed = WishNativeHeavySystems.decodeImageRgba(png, rustDest);
                // Width sits in the high 32 bits and height in the low 32; for example packed
                // 0x0000004000000020 gives w=64 and h=32.
                int w = (int) (packed >>> 32);
                int h = (int) (packed & 0xFFFFFFFFL);
                rustDecoded += w * h;
            }
        }
        long rEnd = System.nanoTime();
        long rMs = (rEnd - rStart) / 1_000_000;
        long rUsedHeap = Math.max(0, (usedHeapBytes() - rHeapStart) / 1024);
        System.out.printf("[1. Decode 120 PNGs] Java ImageIO: %d ms (pixels=%d, heapDelta=%d KB) | Rust JNI: %d ms (pixels=%d, heapDelta=%d KB)%n",
                jMs, javaDecoded, jUsedHeap, rMs, rustDecoded, rUsedHeap);

        // --- Benchmark 2: Resource lookups (getResource uncached vs map cached) ---
        long rLookStart = System.nanoTime();
        int jHits = 0;
        for (int pass = 0; pass < 25; pass++) {
            for (String name : sampleNames) {
                // With 40 names and 25 passes this makes 1,000 classpath lookups; jHits counts
                // those that were found.
                if (WishGuiCosmeticsBenchmark.class.getResource("/assets/wish/textures/cosmetics/cloaks/previews/" + name) != null) jHits++;
            }
        }
        long rLookEnd = System.nanoTime();
        long rLookUs = (rLookEnd - rLookStart) / 1_000;

        Map<String, Boolean> jCache = new ConcurrentHashMap<>();
        long jCachedStart = System.nanoTime();
        int cachedHits = 0;
        for (int pass = 0; pass < 25; pass++) {
            for (String name : sampleNames) {
                String key = "/assets/wish/textures/cosmetics/cloaks/previews/" + name;
                // computeIfAbsent calls getResource only on the first pass for each key and stores
                // false for misses too, so the other 24 passes are pure map reads.
                boolean hit = jCache.computeIfAbsent(key, k -> WishGuiCosmeticsBenchmark.class.getResource(k) != null);
                if (hit) cachedHits++;
            }
        }
        long jCachedEnd = System.nanoTime();
        long jCachedUs = (jCachedEnd - jCachedStart) / 1_000;
        // The count shown is jHits from the uncached loop; cachedHits is not printed.
        System.out.printf("[2. Resource Lookups (%d)] Uncached getResource: %d us | Cached: %d us%n",
                jHits, rLookUs, jCachedUs);

        // --- Test 1: LRU Byte Limits & Eviction ---
        AtomicInteger evictions = new AtomicInteger();
        // The label's expected bounds come from the byte budget: 6 × 8,192 = 49,152 fits under
        // 51,200 while 7 × 8,192 = 57,344 does not. If that limit governs, 20 puts of 8 KB should
        // produce 14 evictions.
        WishLruCache<String, byte[]> lru = new WishLruCache<>(10, 50 * 1024L, v -> v.length, (k, v) -> evictions.incrementAndGet());
        for (int i = 0; i < 20; i++) {
            lru.put("k" + i, new byte[8 * 1024]); // 8KB each
        }
        System.out.printf("[3. LRU RAM Cache] size=%d (max<=6), bytes=%d (max<=51200), evictions=%d%n",
                lru.size(), lru.getCurrentBytes(), evictions.get());

        // --- Test 2: Disk Cache I/O & Hits ---
        if (!samplePngs.isEmpty()) {
            byte[] sample = samplePngs.get(0);
            // Writes and reads back the same key, with timing only around the read. A hit means
            // the lengths match; the contents are not compared.
            WishDiskCache.writeBytes("bench_capes", "wishliquidglass", sample);
            long dStart = System.nanoTime();
            byte[] disk = WishDiskCache.readBytes("bench_capes", "wishliquidglass", 0L);
            long dEnd = System.nanoTime();
            System.out.printf("[4. Disk Cache] Hit=%b, bytes=%d, readLatency=%d us%n",
                    disk != null && disk.length == sample.length, disk != null ? disk.length : 0, (dEnd - dStart) / 1_000);
        }

        // --- Test 3: Localhost HTTP Server tests (Dedup & Retry) ---
        AtomicInteger hitCount = new AtomicInteger();
        AtomicInteger flakyCount = new AtomicInteger();
        // Port 0 lets the OS pick a free port, which is then read back so the request URLs can be
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = server.getAddress().getPort();
        byte[] dummyImg = samplePngs.isEmpty() ? new byte[]{1, 2, 3, 4} : samplePngs.get(0);

        // Endpoint 1: delayed response (60ms) for dedup test
        server.createContext("/cape/test", exchange -> {
            hitCount.incrementAndGet();
            // The 60 ms delay keeps the first request in flight while the other 49 are issued, so
            // any merging by the client shows up as hitCount below 50. An interrupt is ignored.
            try { Thread.sleep(60); } catch (InterruptedException ignored) {}
            exchange.sendResponseHeaders(200, dummyImg.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(dummyImg);
            }
        });

        // Endpoint 2: Flaky endpoint for retry test (fails first time with 503, succeeds second time)
        server.createContext("/cape/flaky", exchange -> {
            // Only the first request gets a 503 with length -1 and no body; every later one gets
            // 200, so flakyCount equals the number of attempts made.
            int count = flakyCount.incrementAndGet();
            if (count < 2) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
            } else {
                exchange.sendResponseHeaders(200, dummyImg.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(dummyImg);
                }
            }
        });
        server.start();
        // The finally block stops the server even if a join throws a CompletionException.
        try {
            // Test dedup: 50 concurrent async calls for the same URL
            List<CompletableFuture<byte[]>> futures = new ArrayList<>();
            long hStart = System.nanoTime();
            for (int i = 0; i < 50; i++) {
                futures.add(WishHttpClient.getBytesAsync("http://127.0.0.1:" + port + "/cape/test"));
            }
            // Waits for all 50 futures; join throws if any of them completed exceptionally, which
            // skips the rest of this block.
            CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
            long hEnd = System.nanoTime();

            // Flaky retry test
            byte[] flaky = WishHttpClient.getBytesAsync("http://127.0.0.1:" + port + "/cape/flaky").join();
            System.out.printf("[5. Network Dedup & Retry] 50 concurrent reqs -> serverHits=%d, deduped=%d, elapsed=%d ms | Flaky 503->200 attempts=%d, ok=%b%n",
                    hitCount.get(), WishHttpClient.getDedupedRequests(), (hEnd - hStart) / 1_000_000, flakyCount.get(), flaky != null && flaky.length == dummyImg.length);
        } finally {
            server.stop(0);
        }

        // --- Cosmetics Catalog Scan Benchmark ---
        File wardrobeBase = cloakDir.getParentFile();
        String[] folders = {"back", "wings", "hats", "auras", "pets", "shields", "arm", "boots", "trim", "cloaks"};
        long cScanStart = System.nanoTime();
        int catalogFiles = 0;
        for (String folder : folders) {
            File area = new File(wardrobeBase, folder);
            File[] contents = area.listFiles();
            if (contents != null) {
                for (File f : contents) {
                    if (f.isFile() && f.getName().endsWith(".png")) catalogFiles++;
                }
            }
        }
        long cScanEnd = System.nanoTime();
        long cScanUs = (cScanEnd - cScanStart) / 1_000;

        // Simulated cached catalog metadata map
        Map<String, Boolean> cachedMetadata = new LinkedHashMap<>();
        for (int i = 0; i < catalogFiles; i++) {
            cachedMetadata.put("item" + i, true);
        }
        long cacheLookStart = System.nanoTime();
        for (int pass = 0; pass < 10; pass++) {
            for (String k : cachedMetadata.keySet()) cachedMetadata.get(k);
        }
        long cacheLookEnd = System.nanoTime();
        // Dividing nanoseconds by 10,000 gives the average microseconds per pass over the 10
        // passes, whereas the scan figure is a single total.
        long cacheLookUs = (cacheLookEnd - cacheLookStart) / 10_000;
        System.out.printf("[6. Catalog (%d items)] Uncached disk scan: %d us | Cached metadata: %d us%n",
                catalogFiles, cScanUs, cacheLookUs);
    }

    /**
     * Approximate figure: used heap is total minus free, and it shifts whenever the collector
     * runs.
     */
    private static long usedHeapBytes() {
        Runtime rt = Runtime.getRuntime();
        return rt.totalMemory() - rt.freeMemory();
    }
}
