/*
 * Computes SHA-1 hashes for every regular file under a folder, reusing a stored hash when a file's
 * absolute path and last-modified second match a saved entry. The constructor loads entries from a
 * JSON cache file, and each folder pass writes them back. hashFolder walks the tree, hashes files
 * on a temporary pool of daemon threads, then merges the results into the shared entries list and
 * saves it.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class FileHashCache {

    private final Path cacheFile;
    private final int maxThreads;
    /**
     * Hashing tasks only read this list; it is rebuilt in the merge step, which runs after every
     * task of the pass has finished.
     */
    private final List<CacheEntry> entries = new ArrayList<>();

    FileHashCache(Path cacheFile, int maxThreads) {
        this.cacheFile = cacheFile;
        this.maxThreads = maxThreads;
        this.load();
    }

    @SuppressWarnings("unchecked")
    private void load() {
        try {
            // Any failure, such as a missing or unreadable cache file, is swallowed and leaves the
            // list empty, so every file is hashed on that run.
            List<CacheEntry> load = (List<CacheEntry>) Sources.fromFile(this.cacheFile.toFile()).read(new TypeToken<List<CacheEntry>>() {}.getType());
            this.entries.addAll(load);
        } catch (Exception ignored) {}
    }

    private void save() {
        this.cacheFile.toFile().getParentFile().mkdir();
        Sources.fromPath(this.cacheFile).writer().writeJson(this.entries);
    }

    CompletableFuture<List<CacheEntry>> hashFolder(Path folder) {
        List<CompletableFuture<CacheEntry>> tasks = new ArrayList<>();

        // If walking the folder throws, this empty list remains and the pass finishes with no new
        // entries while still saving the existing cache.
        List<Path> paths = Collections.emptyList();
        try (Stream<Path> stream = Files.walk(folder)) {
            // With NOFOLLOW_LINKS a symbolic link is not treated as a regular file, so links are
            // skipped.
            paths = stream
                    .filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS))
                    .collect(Collectors.toList());
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        // Daemon threads keep a pending pass from holding the JVM open; idle threads end after 60
        // seconds, and the pool is shut down once all tasks finish.
        ExecutorService executorService = new ThreadPoolExecutor(
                0, this.maxThreads,
                60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                new ThreadFactoryBuilder().setNameFormat("wish-hasher-%d").setDaemon(true).build());

        for (Path path : paths) {
            CompletableFuture<CacheEntry> hashSingleFile = CompletableFuture.supplyAsync(() -> {
                // -1 marks an unreadable timestamp and is stored with the new entry, so a later
                // pass reuses it only if reading the attributes fails again.
                long modifiedTime = -1;

                try {
                    BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
                    FileTime fileModified = attributes.lastModifiedTime();
                    // Truncated to epoch seconds, so two modifications within the same second
                    // compare equal.
                    modifiedTime = fileModified.toInstant().getEpochSecond();
                } catch (Exception ignored) {}

                CacheEntry entry = this.entries.stream()
                        .filter(check -> check.path.equals(path.toAbsolutePath().toString()))
                        .findFirst()
                        .orElse(null);

                // Example: stored modified 1000 and file now at 1005 do not match, so the file is
                // rehashed; at 1000 the stored entry is returned unchanged.
                if (entry != null && entry.modified == modifiedTime) {
                    return entry;
                }
                try {
                    String hash = Sha1Util.hashFile(path);
                    return new CacheEntry(path.toAbsolutePath().toString(), hash, modifiedTime);
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                // A failed hash yields null, which the merge step filters out, so that file keeps
                // any earlier entry.
                return null;
            }, executorService);
            tasks.add(hashSingleFile);
        }

        CompletableFuture<Void> allFuturesResult = CompletableFuture.allOf(tasks.toArray(new CompletableFuture[0]));
        return allFuturesResult
                .whenComplete((v, t) -> executorService.shutdown())
                .thenApply(v -> {
                    // join does not block here because allOf has already completed every task.
                    List<CacheEntry> collect = tasks.stream()
                            .map(CompletableFuture::join)
                            .filter(Objects::nonNull)
                            .collect(Collectors.toList());

                    // Old entries are keyed by path; fresh results overwrite matching paths, while
                    // entries for files outside this pass are kept.
                    Map<String, CacheEntry> replace = this.entries.stream()
                            .collect(Collectors.toMap(CacheEntry::getPath, x -> x, (existing, replacement) -> replacement));
                    for (CacheEntry hash : collect) {
                        replace.put(hash.getPath(), hash);
                    }

                    this.entries.clear();
                    this.entries.addAll(replace.values());
                    this.save();
                    // Returns only this pass's entries, not the whole merged cache.
                    return collect;
                });
    }

    /**
     * One cached record: absolute path, hash and last-modified epoch second (or -1), with JSON
     * names fixed by SerializedName.
     */
    public static class CacheEntry {

        @SerializedName("path")
        final String path;

        @SerializedName("hash")
        private final String hash;

        @SerializedName("modified")
        final long modified;

        public CacheEntry(String path, String hash, long modified) {
            this.path = path;
            this.hash = hash;
            this.modified = modified;
        }

        public String getHash() {
            return this.hash;
        }

        public String getPath() {
            return this.path;
        }

        public long getModified() {
            return this.modified;
        }
    }
}
