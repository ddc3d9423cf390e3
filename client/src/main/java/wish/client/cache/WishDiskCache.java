/*
 * Stores byte arrays and strings as files below one root, with one subdirectory per bucket and one
 * .bin file per name, both passed through sanitize. The root is in user.home, or the working
 * directory when that property is unset. A write goes to a .tmp file that is then moved over the
 * .bin, and each successful move schedules a background prune. The prune trims the whole cache by
 * oldest access time once it exceeds 128 MiB. Reads update static hit and miss counters, and read
 * and write failures are reported as null or silently dropped rather than thrown.
 */
package wish.client.cache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import wish.client.optimization.WishNativeEngine;

public final class WishDiskCache {
   private static final int CACHE_VERSION = 1;
   private static final long MAX_DISK_BYTES = 134217728L;
   private static final File CACHE_ROOT = new File(System.getProperty("user.home", "."), ".minecraft/wish-cache/v1");
   private static final AtomicBoolean PRUNING = new AtomicBoolean(false);
   private static final AtomicLong DISK_HITS = new AtomicLong();
   private static final AtomicLong DISK_MISSES = new AtomicLong();
   private static final AtomicLong BYTES_WRITTEN = new AtomicLong();

   private WishDiskCache() {
   }

   public static File getBucketDir(String bucket) {
      File dir = new File(CACHE_ROOT, sanitize(bucket));
      if (!dir.exists()) {
         dir.mkdirs();
      }
      return dir;
   }

   /**
    * Lowercases the value and replaces every character outside a-z, 0-9, dot, underscore and
    * hyphen with an underscore, so "My Pack!" becomes "my_pack_". Names that differ only in such
    * characters, such as "a b" and "a_b", map to the same file. A null or empty value gives
    * "default".
    */
   public static String sanitize(String value) {
      if (value != null && !value.isEmpty()) {
         return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
      }
      return "default";
   }

   public static String hashKey(String key) {
      if (key == null) {
         return "0";
      }
      long hash = WishNativeEngine.fastHash(key.getBytes(StandardCharsets.UTF_8));
      // Hex digits without leading zeros.
      return Long.toUnsignedString(hash, 16);
   }

   public static byte[] readBytes(String bucket, String name, long maxAgeMillis) {
      try {
         File file = new File(getBucketDir(bucket), sanitize(name) + ".bin");
         if (!file.isFile() || file.length() <= 0L) {
            DISK_MISSES.incrementAndGet();
            return null;
         }
         // A positive maxAgeMillis rejects files last modified longer ago than that, while zero or
         // a negative value skips the age check. Age here uses the modification time, whereas
         // pruning orders files by access time.
         if (maxAgeMillis > 0L && System.currentTimeMillis() - file.lastModified() > maxAgeMillis) {
            DISK_MISSES.incrementAndGet();
            return null;
         }
         byte[] bytes = Files.readAllBytes(file.toPath());
         long now = System.currentTimeMillis();
         // Touches the file's access time so that pruning, which removes the oldest access time
         // first, treats it as recently used. This only happens once a minute per file, to limit writes.
         if (now - lastAccess(file) > 60000L) {
            try {
               Files.setAttribute(file.toPath(), "lastAccessTime", FileTime.fromMillis(now));
            } catch (Throwable ignored) {
            }
         }
         DISK_HITS.incrementAndGet();
         return bytes;
      } catch (Throwable t) {
         DISK_MISSES.incrementAndGet();
         return null;
      }
   }

   public static String readString(String bucket, String name, long maxAgeMillis) {
      byte[] bytes = readBytes(bucket, name, maxAgeMillis);
      return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
   }

   public static void writeBytes(String bucket, String name, byte[] bytes) {
      if (bytes != null && bytes.length != 0) {
         try {
            File dir = getBucketDir(bucket);
            String safeName = sanitize(name);
            Path tmpPath = new File(dir, safeName + ".tmp").toPath();
            Path binPath = new File(dir, safeName + ".bin").toPath();
            Files.write(tmpPath, bytes);
            // With ATOMIC_MOVE, readers see either the old .bin or the complete new one. If any
            // step throws, the fallback writes the .bin directly and schedules no prune.
            Files.move(tmpPath, binPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            BYTES_WRITTEN.addAndGet((long)bytes.length);
            schedulePruneAsync();
         } catch (Throwable t) {
            try {
               File dir = getBucketDir(bucket);
               Path binPath = new File(dir, sanitize(name) + ".bin").toPath();
               Files.write(binPath, bytes);
               BYTES_WRITTEN.addAndGet((long)bytes.length);
            } catch (Throwable ignored) {
            }
         }
      }
   }

   public static void writeString(String bucket, String name, String value) {
      if (value != null) {
         writeBytes(bucket, name, value.getBytes(StandardCharsets.UTF_8));
      }
   }

   public static void schedulePruneAsync() {
      // Only one prune runs at a time. A write that finds the flag already set schedules nothing,
      // and the finally block clears the flag even if pruning throws.
      if (PRUNING.compareAndSet(false, true)) {
         CompletableFuture.runAsync(() -> {
            try {
               pruneIfOverBudget();
            } finally {
               PRUNING.set(false);
            }
         });
      }
   }

   private static void pruneIfOverBudget() {
      if (CACHE_ROOT.exists()) {
         List<File> files = new ArrayList<>();
         // Only .bin files are counted and deleted; leftover .tmp files are not.
         collectFiles(CACHE_ROOT, files);
         long size = 0L;

         for (File file : files) {
            size += file.length();
         }

         if (size > MAX_DISK_BYTES) {
            // Oldest files first, until the total drops to about 80% of the budget
            files.sort(Comparator.comparingLong(WishDiskCache::lastAccess));
            // 80% of MAX_DISK_BYTES: 134217728 * 0.8 = 107374182.4, truncated. A 140,000,000-byte
            // cache loses its least recently accessed files until at most 107374182 bytes remain.
            long budget = 107374182L;

            for (File file : files) {
               if (size <= budget) {
                  break;
               }

               long len = file.length();
               // A file that fails to delete leaves size unchanged, so the loop moves on to the
               // next oldest file.
               if (file.delete()) {
                  size -= len;
               }
            }
         }
      }
   }

   private static long lastAccess(File file) {
      // Falls back to the modification time when the access time can't be read, so pruning still
      // has an order to follow.
      try {
         return Files.readAttributes(file.toPath(), BasicFileAttributes.class).lastAccessTime().toMillis();
      } catch (Throwable t) {
         return file.lastModified();
      }
   }

   private static void collectFiles(File dir, List<File> out) {
      File[] children = dir.listFiles();
      if (children != null) {
         for (File child : children) {
            if (child.isDirectory()) {
               collectFiles(child, out);
            } else if (child.isFile() && child.getName().endsWith(".bin")) {
               out.add(child);
            }
         }
      }
   }

   public static long getDiskHits() {
      return DISK_HITS.get();
   }

   public static long getDiskMisses() {
      return DISK_MISSES.get();
   }

   public static long getBytesWritten() {
      return BYTES_WRITTEN.get();
   }
}
