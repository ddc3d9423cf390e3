package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Keeps SHA-1 hashes of files, keyed by absolute path and last-modified epoch second, and persists
 * them as JSON so that unchanged files are not hashed again.
 */
class HashCache {
    // The file that we'll read and write cached hashes to, for faster
    // consecutive go-arounds.
    private final Path cacheFile;

    // The number of threads that we should use
    private final int threadCount;

    // All of the file hashes.
    private final List<FileHash> entries = new ArrayList<>();

    HashCache(Path cacheFile, int threadCount) {
        this.cacheFile = cacheFile;
        this.threadCount = threadCount;
        load();
    }

    /**
     * Any failure, such as a missing file or unparsable JSON, leaves entries empty instead of
     * throwing.
     */
    private void load() {
        try {
            Type saveType = new TypeToken<List<FileHash>>() {}.getType();
            List<FileHash> result = Sources
                    .fromFile(cacheFile.toFile())
                    .read(saveType);
            entries.addAll(result);
        } catch (Exception e) {
            // Missing or unreadable cache; start with no entries.
        }
    }

    private void save() {
        // mkdir creates only the immediate parent directory, and its result is ignored.
        cacheFile.toFile().getParentFile().mkdir();
        Sources.fromPath(cacheFile).writer().writeJson(entries);
    }

    /**
     * Hashes the files using multithreading
     *
     * @param searchPath the location to walk for files, includes recursion
     */
    CompletableFuture<List<FileHash>> hashFiles(Path searchPath) {

        List<CompletableFuture<FileHash>> tasks = new ArrayList<>();

        // If the walk fails, paths stays empty and the returned future completes with an empty
        // list. The error is only printed.
        List<Path> paths = Collections.emptyList();

        try (Stream<Path> stream = Files.walk(searchPath)) {
            // Symlinks are not followed, so a link to a file is skipped rather than hashed.
            paths = stream
                    .filter(p -> Files.isRegularFile(p, LinkOption.NOFOLLOW_LINKS))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Create a thread pool executor because we want to govern how many
        // threads are used.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, threadCount, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactoryBuilder().setNameFormat("feather-hasher-%d").build());

        // Loop through all of the files in the search path.
        for (Path path : paths) {
            tasks.add(
                    CompletableFuture.supplyAsync(() -> {

                        // Stays -1 when the attributes can't be read. A cached entry that also
                        // holds -1 is then reused.
                        long modified = -1;

                        try {
                            BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
                            // Timestamps have whole-second granularity, so an edit within the same
                            // second as the cached value keeps the old hash.
                            modified = attributes.lastModifiedTime().toInstant().getEpochSecond();
                        } catch (Exception ignored) {
                        }

                        final long modifiedFinal = modified;

                        // Lookup is by absolute path string, with a linear scan of every entry for
                        // each file.
                        FileHash result = entries.stream().filter(x -> x.path.equals(path.toAbsolutePath().toString()))
                                .findFirst().orElse(null);

                        // A hash is reused only on an exact timestamp match. Any change, earlier
                        // or later, forces a rehash.
                        if (result != null && result.modified == modifiedFinal) {
                            return result;
                        }

                        try {
                            String sha1 = Sha1Utils.sha1OfFile(path);
                            return new FileHash(path.toAbsolutePath().toString(), sha1, modified);
                        } catch (IOException e) {
                            // An unreadable file yields null. It is dropped from the result, and
                            // any older cache entry for it is kept.
                            e.printStackTrace();
                            return null;
                        }

                    }, executor));
        }

        // Return a future that waits for all futures to be finished and then retrieving their results
        return CompletableFuture
                .allOf(tasks.toArray(new CompletableFuture[0]))
                .whenComplete((aVoid, ex) -> executor.shutdown())
                .thenApply((aVoid) -> {
                    // join does not block here because allOf has already completed every task.
                    List<FileHash> hashes = tasks.stream()
                            .map(CompletableFuture::join)
                            .filter(Objects::nonNull)
                            .collect(Collectors.toList());

                    // We don't want to lose the entries we haven't done,
                    // so we're just overlaying them back in here.
                    Map<String, FileHash> map = entries.stream()
                            .collect(Collectors.toMap(
                                    FileHash::getPath,
                                    Function.identity(),
                                    (o, o2) -> o2));

                    // Put in all of our given file hashes.
                    for (FileHash h : hashes) {
                        // Fresh results replace cached entries for the same path. Entries for
                        // files no longer on disk, or under other search paths, remain.
                        map.put(h.getPath(), h);
                    }

                    // Clear our list and replace it with this new map
                    entries.clear();
                    // The order now follows HashMap iteration, not file or insertion order.
                    entries.addAll(map.values());

                    // Save these new entries
                    save();

                    // Only this walk's hashes are returned, not the whole cache.
                    return hashes;
                });
    }

    /**
     * One cached record: absolute path, SHA-1, and last-modified epoch seconds, or -1 if
     * unreadable.
     */
    public static class FileHash {

        @SerializedName("path")
        final String path;

        @SerializedName("hash")
        private final String hash;

        @SerializedName("modified")
        final long modified;

        public FileHash(String path, String hash, long modified) {
            this.path = path;
            this.hash = hash;
            this.modified = modified;
        }

        public String getHash() {
            return hash;
        }

        public String getPath() {
            return path;
        }

        public long getModified() {
            return modified;
        }
    }
}
