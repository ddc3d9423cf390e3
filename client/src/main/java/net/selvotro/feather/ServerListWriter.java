/*
 * Saves the server list in the background and keeps only the newest request. Each write replaces
 * one shared pending snapshot and queues a flush on a single daemon thread. A flush takes whatever
 * is pending, so several quick writes may end in one save of the last one. The class monitor
 * guards only the pending slot, while LOCK stops whole saves from overlapping between the writer
 * thread and the client-stopping hook, which flushes on the thread that stops the client.
 */
package net.selvotro.feather;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_156;
import net.minecraft.class_2487;
import net.minecraft.class_2507;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class ServerListWriter {
   static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("WishServerListWriter");
   /**
    * Daemon, so it cannot keep the JVM alive; the stopping hook flushes whatever is still pending.
    */
   private static final ExecutorService WRITER_EXECUTOR = Executors.newSingleThreadExecutor((runnable) -> {
      Thread thread = new Thread(runnable, "Wish servers.dat writer");
      thread.setDaemon(true);
      return thread;
   });
   private static final Object LOCK = new Object();
   @Nullable
   private static ServerListSnapshot pendingSnapshot;

   private ServerListWriter() {
   }

   public static void write(class_2487 root, Path file, Path backup) {
      synchronized(ServerListWriter.class) {
         // Replaces any older unsaved snapshot; e.g. three writes before the thread runs leave one
         // snapshot, and the two later tasks find nothing.
         pendingSnapshot = new ServerListSnapshot(root, file, backup);
      }

      WRITER_EXECUTOR.execute(ServerListWriter::flushPending);
   }

   public static void flushPending() {
      // LOCK is held for the whole save, while the class monitor is held only to take the slot, so
      // write() never waits on disk work.
      synchronized(LOCK) {
         ServerListSnapshot snapshot;
         synchronized(ServerListWriter.class) {
            snapshot = pendingSnapshot;
            pendingSnapshot = null;
         }

         if (snapshot != null) {
            // keep a failed snapshot unless a newer one has been queued meanwhile
            if (!snapshot.save()) {
               synchronized(ServerListWriter.class) {
                  // A kept snapshot is tried again by the stopping hook if no later write replaces
                  // it first.
                  if (pendingSnapshot == null) {
                     pendingSnapshot = snapshot;
                  }
               }
            }

         }
      }
   }

   static {
      // Registered when the class loads, so the last pending snapshot is flushed when the client
      // stops.
      ClientStoppingListener.EVENT.register((ClientStoppingListener)ServerListWriter::flushPending);
   }

   static final class ServerListSnapshot {
      private final class_2487 root;
      private final Path file;
      private final Path backup;

      /**
       * Writes the data into a temp file beside the target, then passes file, temp and backup to
       * class_156.method_30626; any exception is logged, the temp file removed and false returned.
       */
      boolean save() {
         Path temp = null;

         try {
            // Placed in the target's own directory, so the temp file is on the same file system as
            // the target.
            temp = Files.createTempFile(this.file.getParent(), "servers", ".dat");
            class_2507.method_10630(this.root, temp);
            class_156.method_30626(this.file, temp, this.backup);
            return true;
         } catch (Exception exception) {
            ServerListWriter.LOGGER.error("Couldn't save server list", exception);
            deleteTempFile(temp);
            return false;
         }
      }

      private static void deleteTempFile(@Nullable Path temp) {
         // Null when createTempFile itself failed, leaving nothing to remove.
         if (temp != null) {
            try {
               Files.deleteIfExists(temp);
            } catch (Exception exception) {
               ServerListWriter.LOGGER.error("Couldn't delete {}", temp, exception);
            }

         }
      }

      public ServerListSnapshot(class_2487 root, Path file, Path backup) {
         this.root = root;
         this.file = file;
         this.backup = backup;
      }

      public class_2487 root() {
         return this.root;
      }

      public Path file() {
         return this.file;
      }

      public Path backup() {
         return this.backup;
      }

      @Override
      public boolean equals(Object o) {
         if (o == this) {
            return true;
         } else if (!(o instanceof ServerListSnapshot)) {
            return false;
         } else {
            ServerListSnapshot other = (ServerListSnapshot)o;
            Object this$root = this.root();
            Object other$root = other.root();
            if (this$root == null) {
               if (other$root != null) {
                  return false;
               }
            } else if (!this$root.equals(other$root)) {
               return false;
            }

            Object this$file = this.file();
            Object other$file = other.file();
            if (this$file == null) {
               if (other$file != null) {
                  return false;
               }
            } else if (!this$file.equals(other$file)) {
               return false;
            }

            Object this$backup = this.backup();
            Object other$backup = other.backup();
            if (this$backup == null) {
               if (other$backup != null) {
                  return false;
               }
            } else if (!this$backup.equals(other$backup)) {
               return false;
            }

            return true;
         }
      }

      @Override
      public int hashCode() {
         // Multiplier 59, with 43 used in place of a null field's hash.
         int PRIME = 59;
         int result = 1;
         Object $root = this.root();
         result = result * 59 + ($root == null ? 43 : $root.hashCode());
         Object $file = this.file();
         result = result * 59 + ($file == null ? 43 : $file.hashCode());
         Object $backup = this.backup();
         result = result * 59 + ($backup == null ? 43 : $backup.hashCode());
         return result;
      }

      @Override
      public String toString() {
         return "WishServerListWriter.Snapshot(root=" + this.root() + ", file=" + this.file() + ", backup=" + this.backup() + ")";
      }
   }
}
