/*
 * Writes files so that a failed write leaves either the old content or the new content. Bytes go
 * to a ".wish-tmp" sibling and are forced to disk. They are then moved over the target, optionally
 * after the current content is copied to a ".bak" sibling. scheduleSave queues the latest bytes
 * per path for one background writer thread, and read flushes that queue first, then parses the
 * file and falls back to the backup when reading or parsing fails. AtomicFileOutputStream applies
 * the same temp-then-move commit to streamed output when it is closed.
 */
package net.selvotro.feather;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class SafeFiles {

    static final Logger log = LoggerFactory2.createAllLevelLogger("SampleSafeFiles");

    private static final int MAX_ATTEMPTS = 3;
    private static final long retryDelayMillis = 20L;
    private static final DateTimeFormatter timestampFormat = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    /**
     * A single thread means background saves run one at a time, in submission order.
     */
    private static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Sample settings writer");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * writeLock serializes whole flushes, so a read on another thread waits for a flush in
     * progress. The SafeFiles.class monitor guards only pendingWrites, and code holding it never
     * takes writeLock.
     */
    private static final Object writeLock = new Object();
    /**
     * Holds at most one pending content per path. A newer save for the same path replaces the
     * bytes but keeps the path's original place in the order.
     */
    private static final Map<Path, byte[]> pendingWrites = new LinkedHashMap<>();

    private SafeFiles() {
    }

    public static Path backupPath(Path file) {
        return file.resolveSibling(file.getFileName() + ".bak");
    }

    static Path tempPath(Path file) {
        return file.resolveSibling(file.getFileName() + ".wish-tmp");
    }

    /**
     * Symlinks are resolved first, so the link's target is replaced instead of the link itself.
     * FileChannel.write may write only part of the buffer, hence the loop, and force(true) puts
     * the data on disk before the move makes it visible. The finally removes the temp file when
     * writing or moving failed and left it behind.
     */
    public static void writeAtomically(Path file, byte[] bytes, boolean keepBackup) throws IOException {
        file = resolveSymlinks(file);
        Path temp = tempPath(file);

        try {
            try (var channel = FileChannel.open(temp, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
                var buffer = ByteBuffer.wrap(bytes);
                while (buffer.hasRemaining()) {
                    channel.write(buffer);
                }
                channel.force(true);
            }

            replaceFile(temp, file, keepBackup);
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    /**
     * Each line, including the last, is followed by the platform line separator, and no backup is
     * kept.
     */
    public static void writeLines(Path file, List<String> lines) throws IOException {
        var content = new StringBuilder();
        for (String line : lines) {
            content.append(line).append(System.lineSeparator());
        }

        writeAtomically(file, content.toString().getBytes(StandardCharsets.UTF_8), false);
    }

    /**
     * Each call submits a flush task. The first task to run drains the whole map, so later tasks
     * find it empty and return at once.
     */
    public static void scheduleSave(Path file, byte[] bytes) {
        synchronized (SafeFiles.class) {
            pendingWrites.put(file, bytes);
        }

        writeExecutor.execute(SafeFiles::flushPendingWrites);
    }

    public static void flushPendingWrites() {
        synchronized (writeLock) {
            Map<Path, byte[]> batch;
            synchronized (SafeFiles.class) {
                if (pendingWrites.isEmpty()) {
                    return;
                }

                // The map is copied and cleared under the lock, so new saves can be queued while
                // this batch is written.
                batch = new LinkedHashMap<>(pendingWrites);
                pendingWrites.clear();
            }

            for (Map.Entry<Path, byte[]> entry : batch.entrySet()) {
                saveSafely(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Parent directories are created first. A failed save is put back only if no newer bytes for
     * that path were queued meanwhile, and it is retried at the next flush.
     */
    private static void saveSafely(Path file, byte[] bytes) {
        try {
            Files.createDirectories(file.getParent());
            writeAtomically(file, bytes, true);
        } catch (IOException | RuntimeException e) {
            log.error("Couldn't save {}", file, e);
            // Requeue unless a newer write for the same file is already pending
            synchronized (SafeFiles.class) {
                pendingWrites.putIfAbsent(file, bytes);
            }
        }
    }

    /**
     * Flushing first lets a read see content that was scheduled just before. Returns null when the
     * file does not exist.
     */
    public static @Nullable <T> T read(Path file, FileParser<T> parser) {
        flushPendingWrites();

        if (!Files.exists(file)) {
            return null;
        }

        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file);
        } catch (IOException e) {
            log.error("Couldn't read {}", file, e);
            return readBackup(file, parser, false);
        }

        try {
            return parser.parse(bytes);
        } catch (Exception e) {
            log.error("{} is damaged, falling back to its backup", file, e);

            // The damaged file is kept beside the original, with a yyyyMMdd-HHmmss timestamp
            // suffix, before anything overwrites it.
            Path corrupt = file.resolveSibling(file.getFileName() + ".corrupt-" + timestampFormat.format(LocalDateTime.now()));
            try {
                Files.copy(file, corrupt, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e1) {
                log.error("Couldn't keep damaged {} as {}", file, corrupt, e1);
                // When the damaged copy cannot be made, the backup is still parsed but is not
                // written over the main file, so the damaged data stays in place.
                return readBackup(file, parser, false);
            }

            return readBackup(file, parser, true);
        }
    }

    /**
     * With restore true, valid backup bytes are written back to the main file without making a new
     * backup, so the .bak stays as it is. Any read, parse or restore failure yields null.
     */
    private static @Nullable <T> T readBackup(Path file, FileParser<T> parser, boolean restore) {
        Path backup = backupPath(file);
        if (!Files.isRegularFile(backup)) {
            return null;
        }

        try {
            byte[] bytes = Files.readAllBytes(backup);
            T value = parser.parse(bytes);

            if (restore) {
                writeAtomically(file, bytes, false);
                log.warn("Restored {} from {}", file, backup);
            }

            return value;
        } catch (Exception e) {
            log.error("Backup {} can't be used either", backup, e);
            return null;
        }
    }

    // Rejects empty content and content that contains any zero byte
    public static byte[] verifyNotEmpty(byte[] bytes) throws IOException {
        // Returns the same array, so the check can wrap a value inline, for example inside a
        // FileParser.
        if (bytes.length == 0) {
            throw new IOException("empty");
        }

        for (byte value : bytes) {
            if (value == 0) {
                throw new IOException("zero-filled");
            }
        }

        return bytes;
    }

    static void replaceFile(Path temp, Path file, boolean keepBackup) throws IOException {
        // The backup is refreshed only from a non-empty existing file, so an empty target never
        // replaces a good backup. The nested call passes false so the backup is not itself backed
        // up.
        if (keepBackup && Files.isRegularFile(file) && Files.size(file) > 0L) {
            writeAtomically(backupPath(file), Files.readAllBytes(file), false);
        }

        // Only AccessDeniedException is retried, for up to MAX_ATTEMPTS moves with a 20 ms pause
        // between them; other IO errors fail at once.
        for (int attempt = 1; ; attempt++) {
            try {
                atomicMove(temp, file);
                syncDirectory(file.getParent());
                return;
            } catch (AccessDeniedException e) {
                if (attempt == MAX_ATTEMPTS) {
                    throw e;
                }

                pauseBeforeRetry();
            }
        }
    }

    private static void atomicMove(Path temp, Path file) throws IOException {
        try {
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static Path resolveSymlinks(Path file) throws IOException {
        Path target = file;
        int depth = 0;
        // Relative link targets are resolved against the link's directory, and absolute ones are
        // used as they are. The limit of 8 hops ends the loop on cyclic links and returns whatever
        // path was reached.
        while (depth < 8 && Files.isSymbolicLink(target)) {
            target = target.resolveSibling(Files.readSymbolicLink(target));
            depth++;
        }
        return target;
    }

    // Directories can't be opened for syncing on Windows
    private static void syncDirectory(@Nullable Path directory) {
        if (directory == null || File.separatorChar == '\\') {
            return;
        }

        // Forcing the directory makes the rename itself durable where the platform supports it.
        // Failures are ignored because the move has already happened.
        try (var channel = FileChannel.open(directory, StandardOpenOption.READ)) {
            channel.force(true);
        } catch (IOException ignored) {
        }
    }

    private static void pauseBeforeRetry() throws IOException {
        try {
            Thread.sleep(retryDelayMillis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the wait becomes an IOException, which ends the
            // retry loop in replaceFile.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while saving", e);
        }
    }

    public interface FileParser<T> {
        /**
         * read treats any exception thrown here as a damaged file.
         */
        T parse(byte[] bytes) throws Exception;
    }

    /**
     * Output goes to the temp sibling from construction onward. The target is replaced only when
     * close succeeds and no write has failed.
     */
    public static final class AtomicFileOutputStream extends FileOutputStream {

        private final Path targetFile;
        private final boolean keepBackup;
        private boolean writeFailed;
        private boolean closed;

        public AtomicFileOutputStream(Path file, boolean keepBackup) throws IOException {
            super(tempPath(resolveSymlinks(file)).toFile());
            this.targetFile = resolveSymlinks(file);
            this.keepBackup = keepBackup;
        }

        @Override
        public void write(int b) throws IOException {
            try {
                super.write(b);
            } catch (IOException e) {
                writeFailed = true;
                throw e;
            }
        }

        @Override
        public void write(byte[] b) throws IOException {
            // Routed through the three-argument write so that a failure is also recorded in
            // writeFailed.
            write(b, 0, b.length);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            try {
                super.write(b, off, len);
            } catch (IOException e) {
                writeFailed = true;
                throw e;
            }
        }

        @Override
        public void close() throws IOException {
            // The closed flag makes repeated closes do nothing, so the commit runs at most once.
            if (closed) {
                return;
            }
            closed = true;

            Path temp = tempPath(targetFile);

            try {
                if (!writeFailed) {
                    // The file descriptor is synced before closing, so the data is on disk before
                    // the move.
                    getFD().sync();
                }
                super.close();

                if (!writeFailed) {
                    replaceFile(temp, targetFile, keepBackup);
                }
            } catch (IOException e) {
                log.error("Couldn't save {}", targetFile, e);
                throw e;
            } finally {
                // A second close has no effect on an already closed FileOutputStream. Deleting the
                // temp file here means a failed or skipped commit leaves the target untouched.
                super.close();
                Files.deleteIfExists(temp);
            }
        }
    }
}
