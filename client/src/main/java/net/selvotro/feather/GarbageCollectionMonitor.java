/*
 * Tracks garbage-collection activity between calls to update. The constructor records the current
 * totals across all collector beans. Each update sums them again, stores the difference as the
 * delta and makes the new totals the baseline.
 */
package net.selvotro.feather;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.List;

public final class GarbageCollectionMonitor {
  private final GarbageCollectorMXBean[] collectorBeans;

  private long lastCollectionCount = 0L;
  private long lastCollectionTime = 0L;
  private long collectionCountDelta = 0L;
  private long collectionTimeDelta = 0L;

  public GarbageCollectionMonitor() {
    List<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans();
    this.collectorBeans = beans.toArray(new GarbageCollectorMXBean[0]);
    captureBaseline();
  }

  public void update() {
    long curCount = 0;
    long curTime = 0;
    for (GarbageCollectorMXBean gc : collectorBeans) {
      long c = gc.getCollectionCount();
      long t = gc.getCollectionTime();
      // A bean reports -1 when it cannot supply a value; skipping it keeps that value from
      // lowering the sums.
      if (c >= 0) curCount += c;
      if (t >= 0) curTime += t;
    }

    // Example: a baseline count of 10 and a current count of 13 give a delta of 3; the time delta
    // is in milliseconds.
    collectionCountDelta = curCount - lastCollectionCount;
    collectionTimeDelta = curTime - lastCollectionTime;

    lastCollectionCount = curCount;
    lastCollectionTime = curTime;
  }

  public boolean hasCollected() {
    return collectionCountDelta > 0;
  }

  public long getCollectionCountDelta() {
    return collectionCountDelta;
  }

  public long getCollectionTimeDelta() {
    return collectionTimeDelta;
  }

  private void captureBaseline() {
    lastCollectionCount = 0;
    lastCollectionTime = 0;
    for (GarbageCollectorMXBean gc : collectorBeans) {
      long c = gc.getCollectionCount();
      long t = gc.getCollectionTime();
      if (c >= 0) lastCollectionCount += c;
      if (t >= 0) lastCollectionTime += t;
    }
  }
}
