/*
 * Queues URL and file pairs, then downloads them in parallel on a fixed-size pool, copying each
 * stream into its file in 1 KiB chunks. Progress is reported as one combined figure: each file
 * contributes up to 100 points toward a total of 100 times the file count, summed across threads
 * in a single AtomicLong. startDownloads empties the queue, so later additions form a fresh batch.
 */
package net.selvotro.feather;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadManager {

    private static final int DEFAULT_MAX_THREADS = 10;

    private final List<DownloadTask> downloadTasks = new ArrayList<>();

    /**
     * Used as both core and maximum pool size; zero or less makes ThreadPoolExecutor throw when
     * downloads start.
     */
    private int maxThreads = DEFAULT_MAX_THREADS;

    public interface ProgressListener {

        void onProgress(long progress, long length);
    }

    /**
     * Invoked from pool threads, possibly several at once.
     */
    ProgressListener progressListener;

    public DownloadManager setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
        return this;
    }

    public DownloadManager addDownload(String url, Path filePath) {
        downloadTasks.add(new DownloadTask(url, filePath));
        return this;
    }

    public DownloadManager setProgressListener(ProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public CompletableFuture<Void> startDownloads() {
        // Core size equals maximum and the queue is unbounded, so extra downloads wait for a free
        // thread.
        ExecutorService executor = new ThreadPoolExecutor(
                maxThreads,
                maxThreads,
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new ThreadFactoryBuilder().setNameFormat("feather-downloader-%d").build()
        );
        List<CompletableFuture<Void>> futures = new ArrayList<>();
        AtomicLong safeProgress = new AtomicLong(0);
        // Example: three files give a total of 300.
        long totalProgressNeededToComplete = 100L * downloadTasks.size();
        for (DownloadTask task : downloadTasks) {
            futures.add(downloadFile(task, new ProgressListener() {

                private long lastProgress = 0L;

                @Override
                public void onProgress(long progress, long length) {
                    // A response with zero or unknown length reports nothing, so the sum never
                    // counts that file.
                    if (length <= 0) {
                        return;
                    }
                    // Only the change since this file's last report is added: at 512 of 1024 bytes
                    // the file stands at 50, and a previous 40 adds 10 to the shared sum.
                    long currentProgress = progress * 100L / length;
                    long currentProgressDiff = currentProgress - lastProgress;
                    lastProgress = currentProgress;
                    if (progressListener != null) {
                        progressListener.onProgress(
                                safeProgress.addAndGet(currentProgressDiff), totalProgressNeededToComplete
                        );
                    }
                }
            }, executor));
        }

        downloadTasks.clear();

        // With no tasks, allOf completes at once; otherwise it completes after every download
        // ends, exceptionally if any failed, and the pool is shut down in every outcome.
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                .whenComplete((r, e) -> executor.shutdown());
    }

    private CompletableFuture<Void> downloadFile(DownloadTask task, ProgressListener listener, ExecutorService executor) {
        return CompletableFuture.runAsync(() -> {
            try (HttpGetInputSource downloadInputSource = Sources.fromUrlString(task.url)) {
                if (!Files.exists(task.target)) {
                    Files.createFile(task.target);
                }
                InputStream in = downloadInputSource.openStream();
                long length = downloadInputSource.getContentLength();
                try (FileOutputStream out = new FileOutputStream(task.target.toFile())) {
                    byte[] buffer = new byte[1024];
                    long progress = 0;
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                        progress += bytesRead;
                        listener.onProgress(progress, length);
                    }
                }
            } catch (IOException e) {
                // Wrapping completes this download's future exceptionally.
                throw new RuntimeException(e);
            }
        }, executor);
    }

    static class DownloadTask {

        final String url;

        final Path target;

        public DownloadTask(String url, Path target) {
            this.url = url;
            this.target = target;
        }
    }
}
