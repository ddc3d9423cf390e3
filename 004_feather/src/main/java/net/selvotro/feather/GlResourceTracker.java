/*
 * Records the lifetime of each OpenGL object, keyed by target and object name, with creation and
 * deletion times and trimmed call stacks, and prints them to the log. trackAllocation stores an
 * entry and starts a background label lookup. The trackSize variants fill in byte sizes later, and
 * trackFree moves the entry from the live map into a per-target freed queue. Both maps are static
 * synchronized wrappers that the tracking calls, the label thread and dumpResources all share.
 * Times are nanoseconds counted from START_NANOS.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2LongArrayMap;
import it.unimi.dsi.fastutil.ints.Int2LongMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.Logger;

public class GlResourceTracker {
   private static final Logger logger = DevLog.getLogger("GLResourceTracker");
   /**
    * Zero point for createdAt and freedAt, so those hold nanoseconds since class initialisation
    * rather than absolute clock values.
    */
   public static final long START_NANOS = Platform2.nanos();
   /**
    * Target to (object name to allocation). Inner maps are created on first use of a target and
    * are synchronized as well.
    */
   private static final Int2ObjectMap<Int2ObjectMap<GlResourceTracker.GlAllocation>> allocationsByTarget = Int2ObjectMaps.synchronize(
      new Int2ObjectOpenHashMap()
   );
   /**
    * Freed entries per target, appended by trackFree and never trimmed here. Dumps print only the
    * ten most recent of them.
    */
   private static final Int2ObjectMap<Queue<GlResourceTracker.GlAllocation>> freedByTarget = Int2ObjectMaps.synchronize(new Int2ObjectOpenHashMap());
   /**
    * Single daemon thread: label fetches run one at a time, and pending retries do not keep the
    * JVM alive.
    */
   static final ScheduledExecutorService labelFetcher = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread thread = new Thread(r, "GLResourceLabelFetcher");
      thread.setDaemon(true);
      return thread;
   });

   public static void trackAllocation(int target, int name) {
      long now = Platform2.nanos() - START_NANOS;
      Object allocation;
      // Allocations for target 5890 use the texture subclass, whose reported size is the sum of
      // per-level sizes from trackTexturePixelSize rather than the size field.
      if (target == 5890) {
         allocation = new GlResourceTracker.GlTextureAllocation(name, target, now, captureStackTrace());
      } else {
         allocation = new GlResourceTracker.GlAllocation(name, target, now, captureStackTrace());
      }

      ((Int2ObjectMap)allocationsByTarget
            .computeIfAbsent(
               target,
               k -> Int2ObjectMaps.synchronize((Int2ObjectMap<GlResourceTracker.GlAllocation>)new Int2ObjectOpenHashMap<GlResourceTracker.GlAllocation>())
            ))
         .put(name, (GlResourceTracker.GlAllocation)allocation);
      // The entry is stored before the fetch is scheduled, and a second allocation with the same
      // name replaces the earlier entry without it passing through the freed queue.
      scheduleLabelFetch((GlResourceTracker.GlAllocation)allocation);
   }

   /**
    * Updates an existing live entry only. An unknown target or name just logs a warning with the
    * current call stack. On texture entries the size written here is not what getSize reports.
    */
   public static void trackSize(int target, int type, int identifier, long size) {
      Int2ObjectMap<GlResourceTracker.GlAllocation> st = (Int2ObjectMap<GlResourceTracker.GlAllocation>)allocationsByTarget.get(target);
      GlResourceTracker.GlAllocation alloc;
      if (st != null && (alloc = (GlResourceTracker.GlAllocation)st.get(identifier)) != null) {
         alloc.size = size;
         alloc.typeName = GlEnumNames.nameOf(type);
      } else {
         RuntimeException e = new RuntimeException();
         logger.warn("trackSize: no allocs found for identifier {} (id {}). Callstack: {}", target, identifier, DevLog.stackTraceOf(e));
      }
   }

   /**
    * Same lookup and update as trackSize, but with the target fixed to 5890.
    */
   public static void trackTextureSize(int type, int identifier, long size) {
      Int2ObjectMap<GlResourceTracker.GlAllocation> st = (Int2ObjectMap<GlResourceTracker.GlAllocation>)allocationsByTarget.get(5890);
      GlResourceTracker.GlAllocation alloc;
      if (st != null && (alloc = (GlResourceTracker.GlAllocation)st.get(identifier)) != null) {
         alloc.size = size;
         alloc.typeName = GlEnumNames.nameOf(type);
      } else {
         RuntimeException e = new RuntimeException();
         logger.warn("trackSize: no allocs found for identifier {} (id {}). Callstack: {}", 5890, identifier, DevLog.stackTraceOf(e));
      }
   }

   /**
    * Stores one mip level's size, and a repeated level overwrites the previous value. For example,
    * level 0 = 4096 and level 1 = 1024 give getSize 5120. Non-texture entries, or unknown names,
    * only log a warning.
    */
   public static void trackTexturePixelSize(int target, int type, int identifier, int level, long size) {
      Int2ObjectMap<GlResourceTracker.GlAllocation> targetAllocs = (Int2ObjectMap<GlResourceTracker.GlAllocation>)allocationsByTarget.get(target);
      if (targetAllocs != null && targetAllocs.get(identifier) instanceof GlResourceTracker.GlTextureAllocation textureAllocation) {
         textureAllocation.pixelSizes.put(level, size);
         textureAllocation.typeName = GlEnumNames.nameOf(type);
      } else {
         RuntimeException e = new RuntimeException();
         logger.warn("trackTexSize: no allocs found for identifier {} (id {}). Callstack: {}", target, identifier, DevLog.stackTraceOf(e));
      }
   }

   /**
    * Names that are not live are ignored silently. Setting freeStack also stops further label
    * retries, because the fetch task checks it before each attempt.
    */
   public static void trackFree(int target, int name) {
      Int2ObjectMap<GlResourceTracker.GlAllocation> targetAllocs = (Int2ObjectMap<GlResourceTracker.GlAllocation>)allocationsByTarget.get(target);
      if (targetAllocs != null) {
         GlResourceTracker.GlAllocation alloc = (GlResourceTracker.GlAllocation)targetAllocs.remove(name);
         if (alloc != null) {
            alloc.freedAt = Platform2.nanos() - START_NANOS;
            alloc.freeStack = captureStackTrace();
            ((Queue)freedByTarget.computeIfAbsent(target, k -> new ConcurrentLinkedQueue())).add(alloc);
         }
      }
   }

   /**
    * The compare-and-set lets at most one fetch chain start per allocation object, even if this is
    * reached twice.
    */
   private static void scheduleLabelFetch(GlResourceTracker.GlAllocation allocation) {
      if (allocation.labelFetchStarted.compareAndSet(false, true)) {
         startLabelFetch(allocation);
      }
   }

   /**
    * The first attempt runs after 10 ns. Each miss then multiplies the task's own delay of 20 ns
    * by 8. 20·8^10 ≈ 21.5 s is still under the 32 s limit, but 20·8^11 ≈ 172 s is not, so there
    * are at most 11 attempts before the fallback label.
    */
   private static void startLabelFetch(final GlResourceTracker.GlAllocation allocation) {
      final Runnable fetchTask = new Runnable() {
         long delayNanos = 20L;
         static final long backoffFactor = 8L;
         static final long maxDelayNanos = 32000000000L;

         @Override
         public void run() {
            // Each run does nothing once a label is set, the object has been freed, or the delay
            // limit has been reached.
            if (Objects.equals(allocation.label, "") && allocation.freeStack == null && this.delayNanos < 32000000000L) {
               // labelFetchedAt is set whether or not a label was found, which removes "(label
               // pending)" from dumps. On a miss, a retry is scheduled with the delay times 8, e.g.
               // 20 ns becomes 160 ns; once the delay reaches the limit, the label becomes target
               // name plus object name.
               ErrorGuard.runWithGlErrorCheck(() -> {
                  String fetchedLabel = DebugTracker.getObjectLabel(allocation.target, allocation.name);
                  allocation.labelFetchedAt = Platform2.millis();
                  if (fetchedLabel != null) {
                     allocation.label = fetchedLabel;
                  } else {
                     this.delayNanos *= 8L;
                     if (this.delayNanos < 32000000000L) {
                        allocation.labelFetchFuture = GlResourceTracker.labelFetcher.schedule(this, this.delayNanos, TimeUnit.NANOSECONDS);
                     } else {
                        allocation.label = GlEnumNames.nameOf(allocation.target) + " " + allocation.name;
                     }
                  }
               }, "Fetch label for GL-object " + allocation.name);
            }
         }
      };
      allocation.labelFetchFuture = labelFetcher.schedule(fetchTask, 10L, TimeUnit.NANOSECONDS);
   }

   public static void dumpResources() {
      logger.info("=== LIVE RESOURCES ===");
      dumpLiveResources();
      logger.info("=== FREED RESOURCES ===");
      freedByTarget.forEach((target, freed) -> {
         String targetName = GlEnumNames.nameOf(target);
         logger.info("[{}] {} freed", targetName, freed.size());
         // Sorting by negative freedAt puts the newest deletions first, and only ten are printed
         // per target, while the count above covers the whole queue.
         freed.stream().sorted(Comparator.comparingLong(a -> -a.freedAt)).limit(10L).forEach(GlResourceTracker::dumpAllocation);
      });
   }

   private static void dumpLiveResources() {
      allocationsByTarget.int2ObjectEntrySet().forEach(e -> {
         int target = e.getIntKey();
         Int2ObjectMap<GlResourceTracker.GlAllocation> allocations = (Int2ObjectMap<GlResourceTracker.GlAllocation>)e.getValue();
         // Totals use getSize, so texture entries contribute their per-level sum.
         long totalSize = allocations.values().stream().mapToLong(a -> a.getSize()).sum();
         String targetName = GlEnumNames.nameOf(target);
         logger.info("{}: {} objs, ~{}, bytes", targetName, allocations.size(), totalSize);
         allocations.values().forEach(GlResourceTracker::dumpAllocation);
      });
   }

   private static void dumpAllocation(GlResourceTracker.GlAllocation a) {
      String target = GlEnumNames.nameOf(a.target);
      // The pending note shows while labelFetchedAt is still 0, that is, before any fetch attempt
      // has finished.
      logger.info("  [{} {}] size={} bytes, label=\"{}\"{}", target, a.name, a.getSize(), a.label, a.labelFetchedAt > 0L ? "" : " (label pending)");
      // Nanoseconds divided by 1e6 give milliseconds, for example 2,500,000 → 2.5ms.
      logger.info("    created @ " + a.createdAt / 1000000.0 + "ms");

      for (StackTraceElement elem : a.createStack) {
         logger.info("      at " + elem);
      }

      if (a.freeStack != null) {
         logger.info("    deleted @ " + a.freedAt / 1000000.0 + "ms");

         for (StackTraceElement elem : a.freeStack) {
            logger.info("      at " + elem);
         }
      }
   }

   // Drops the tracker's own frames and everything from the game's entry point downwards.
   private static StackTraceElement[] captureStackTrace() {
      StackTraceElement[] fullTrace = Thread.currentThread().getStackTrace();
      // Default start of 3 skips getStackTrace, this method and its caller. The loop below moves
      // start further whenever a tracker frame appears deeper in the stack.
      int start = 3;
      int end = fullTrace.length;

      for (int i = 0; i < fullTrace.length; i++) {
         String className = fullTrace[i].getClassName();
         String methodName = fullTrace[i].getMethodName();
         // The first frame in the game's Main class or in Minecraft.run marks the cut. That frame
         // and all below it are dropped, and with no such frame the trace runs to its end.
         boolean isEndpoint = "net.minecraft.client.main.Main".equals(className)
            || "net.minecraft.client.Minecraft".equals(className) && "run".equals(methodName);
         if (isEndpoint) {
            end = i;
            break;
         }

         // Start ends up just past the last tracker frame seen before the cut. For example,
         // [getStackTrace, captureStackTrace, trackAllocation, caller, ...] gives start 3.
         if (fullTrace[i].getClassName().equals(GlResourceTracker.class.getName())) {
            start = i + 1;
         }
      }

      return Arrays.copyOfRange(fullTrace, start, end);
   }

   /**
    * Maps a texture internal format to bytes per pixel by grouped cases. Unknown formats log an
    * error and are counted as 4.
    */
   public static long bytesPerPixel(int internalFormat, int type) {
      switch (internalFormat) {
         case 6402:
         case 6407:
         case 6408:
         case 32849:
         case 32850:
         case 32856:
         case 32857:
         case 33191:
         case 35056:
         case 36012:
         case 36220:
         case 36238:
         case 36758:
         case 36975:
            return 4L;
         case 6403:
         case 33321:
         case 33329:
         case 33330:
            return 1L;
         case 32848:
         case 32854:
         case 32855:
         case 36194:
         case 36221:
         case 36239:
            return 2L;
         case 34836:
         case 36208:
         case 36226:
            return 16L;
         case 34842:
         case 36214:
         case 36232:
            return 8L;
         default:
            logger.error("Unknown internal format: {} (returning 4 bytes per pixel)", GlEnumNames.nameOf(internalFormat), 4);
            return 4L;
      }
   }

   /**
    * Returns the shared synchronized map itself, so callers see entries change as tracking
    * continues.
    */
   public static Int2ObjectMap<Int2ObjectMap<GlResourceTracker.GlAllocation>> getAllocationsByTarget() {
      return allocationsByTarget;
   }

   /**
    * Returns the shared freed-queue map itself, not a snapshot.
    */
   public static Int2ObjectMap<Queue<GlResourceTracker.GlAllocation>> getFreedAllocations() {
      return freedByTarget;
   }

   /**
    * Record for one GL object. The volatile fields are written by tracking calls and the label
    * thread and read by the dumps.
    */
   public static class GlAllocation {
      public final int name;
      public final int target;
      public final long createdAt;
      public final StackTraceElement[] createStack;
      public final boolean createdInUserCode;
      public final boolean createdInGameCode;
      public String typeName = null;
      /**
       * Stays 0 until trackSize runs for this object.
       */
      volatile long size = 0L;
      /**
       * An empty string means no label yet, and the fetch task keeps retrying only while it is
       * empty.
       */
      volatile String label = "";
      /**
       * Uses Platform2.millis units, unlike createdAt, and only its being non-zero is tested by
       * the dump.
       */
      volatile long labelFetchedAt = 0L;
      volatile long freedAt = 0L;
      volatile StackTraceElement[] freeStack = null;
      final AtomicBoolean labelFetchStarted = new AtomicBoolean(false);
      ScheduledFuture<?> labelFetchFuture;

      public long getSize() {
         return this.size;
      }

      public String getLabel() {
         return this.label;
      }

      public long getLabelFetchedAt() {
         return this.labelFetchedAt;
      }

      public long getFreedAt() {
         return this.freedAt;
      }

      public StackTraceElement[] getFreeStack() {
         return this.freeStack;
      }

      GlAllocation(int name, int target, long createdAt, StackTraceElement[] createStack) {
         this.name = name;
         this.target = target;
         this.createdAt = createdAt;
         this.createStack = createStack;
         // Both flags are computed once from the creation stack and never updated.
         this.createdInGameCode = CefLifecycle.hasDevOnlyFrame(createStack);
         this.createdInUserCode = CefLifecycle.hasFeatherFrame(createStack);
      }
   }

   /**
    * Texture record whose size is the sum of the sizes stored per mip level.
    */
   public static class GlTextureAllocation extends GlResourceTracker.GlAllocation {
      /**
       * Mip level to byte size, filled by trackTexturePixelSize.
       */
      final Int2LongArrayMap pixelSizes = new Int2LongArrayMap();

      @Override
      public long getSize() {
         long sum = 0L;

         for (Int2LongMap.Entry entry : this.pixelSizes.int2LongEntrySet()) {
            sum += entry.getLongValue();
         }

         return sum;
      }

      GlTextureAllocation(int name, int target, long createdAt, StackTraceElement[] createStack) {
         super(name, target, createdAt, createStack);
      }
   }
}
