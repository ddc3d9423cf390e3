package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Per-entity-count frame timing histogram.
 *
 * <p>Maintains fixed-bin histograms for each entity bucket so percentiles can be computed cheaply
 * without storing every sample. Buckets are configurable via {@link #setBucketRange(int, int, int)}
 * and default to: very-low (< 1), low (1-50), and high (51+).
 */
public final class FrameTimeStats {
  public static final int BUCKET_COUNT = 3;

  private static final long BIN_WIDTH_NANOS = 100_000L;
  private static final int BIN_COUNT = 5_001;
  private static final int UNBOUNDED_MAX = Integer.MAX_VALUE;

  private final int[] minEntities = new int[] {0, 1, 51};
  private final int[] maxEntities = new int[] {0, 50, UNBOUNDED_MAX};

  private final int[][] histograms = new int[BUCKET_COUNT][BIN_COUNT];
  private final long[] sampleCounts = new long[BUCKET_COUNT];
  private final long[] totalTimes = new long[BUCKET_COUNT];
  private final long[] maxTimes = new long[BUCKET_COUNT];

  /**
   * Configures the entity range for a bucket. A negative {@code max} disables the upper bound.
   */
  public void setBucketRange(int bucket, int min, int max) {
    minEntities[bucket] = Math.max(0, min);
    maxEntities[bucket] = max < 0 ? UNBOUNDED_MAX : max;
  }

  /** Records a single frame time in {@code frameTimeNanos} tagged with {@code entityCount}. */
  public void record(long frameTimeNanos, int entityCount) {
    if (frameTimeNanos <= 0) return;

    int bin = (int) Math.min(frameTimeNanos / BIN_WIDTH_NANOS, BIN_COUNT - 1);
    for (int b = 0; b < BUCKET_COUNT; b++) {
      if (entityCount >= minEntities[b] && entityCount <= maxEntities[b]) {
        histograms[b][bin]++;
        sampleCounts[b]++;
        totalTimes[b] += frameTimeNanos;
        if (frameTimeNanos > maxTimes[b]) {
          maxTimes[b] = frameTimeNanos;
        }
      }
    }
  }

  /** Aggregates the current histograms into a {@code BucketStats} array (one per configured bucket). */
  @NotNull
  public AutoProfilingApiModels.BucketStats[] snapshot() {
    AutoProfilingApiModels.BucketStats[] result = new AutoProfilingApiModels.BucketStats[BUCKET_COUNT];
    for (int b = 0; b < BUCKET_COUNT; b++) {
      long samples = sampleCounts[b];

      result[b] =
              new AutoProfilingApiModels.BucketStats(
                      minEntities[b],
                      maxEntities[b] == UNBOUNDED_MAX ? -1 : maxEntities[b],
                      samples,
                      samples > 0 ? (float) totalTimes[b] / samples / 1_000_000f : 0,
                      percentile(b, 0.5f),
                      percentile(b, 0.95f),
                      percentile(b, 0.99f),
                      maxTimes[b] / 1_000_000f);
    }

    return result;
  }

  private float percentile(int bucket, float percentile) {
    long samples = sampleCounts[bucket];
    if (samples == 0) return 0;

    long target = (long) Math.ceil((double) samples * percentile);
    long cumulative = 0;
    int[] histogram = histograms[bucket];
    for (int bin = 0; bin < BIN_COUNT; bin++) {
      cumulative += histogram[bin];
      if (cumulative >= target) {
        return (bin + 1) * 0.1f;
      }
    }

    return (BIN_COUNT - 1) * 0.1f + 0.1f;
  }
}
