/*
 * Downloads a queue of URLs to files in parallel and reports their combined progress. Callers
 * chain setConcurrency, addDownload and setProgressListener, then call startDownloads. That method
 * submits every queued entry to a new daemon thread pool, clears the queue and returns a future
 * that completes once all downloads end, after which the pool shuts down. Each download turns its
 * byte progress into a whole percentage and adds only the change since its last report to a shared
 * counter.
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

public class PageDownloader {
    private static final int DEFAULT_CONCURRENCY = 10;

    private final List<DownloadEntry> downloads;

    /**
     * Read through the outer instance on every progress callback, so a listener set or replaced
     * after startDownloads still receives later updates.
     */
    ProgressListener progressListener;

    private int concurrency;

    public PageDownloader() {
        this.downloads = new ArrayList<>();
        this.concurrency = 10;
    }

    public PageDownloader setConcurrency(int concurrent) {
        // Takes effect only at the next startDownloads call, which sizes its pool from this value.
        this.concurrency = concurrent;
        return this;
    }

    public PageDownloader addDownload(String url, Path path) {
        this.downloads.add(new DownloadEntry(url, path));
        return this;
    }

    public PageDownloader setProgressListener(ProgressListener progressListner) {
        this.progressListener = progressListner;
        return this;
    }

    public CompletableFuture<Void> startDownloads() {
        // Core and maximum size are both the concurrency, and the queue is unbounded, so extra
        // downloads wait for a free thread instead of adding threads.
        ExecutorService executorService = new ThreadPoolExecutor(this.concurrency, this.concurrency, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), new ThreadFactoryBuilder().setNameFormat("feather-downloader-%d").setDaemon(true).build());
        List<CompletableFuture<Void>> downloadFutures = new ArrayList<>();
        AtomicLong totalDownloaded = new AtomicLong(0L);
        // every download contributes up to 100 percent to the overall progress
        long totalPercentage = this.downloads.size() * 100L;
        for (DownloadEntry entry : this.downloads) {
            ProgressListener downloadListener = new ProgressListener() {
                private long lastPercentage;

                @Override
                public void onProgress(long downloaded, long total) {
                    // An unknown or zero content length skips reporting, so that file never adds
                    // to the overall total.
                    if (total <= 0) {
                        return;
                    }
                    // Example: 512 of 2048 bytes gives 25; if the last report was 20, only 5 is
                    // added, so the shared counter always holds the sum of each file's latest
                    // percentage.
                    long p = downloaded * 100 / total;
                    long delta = p - this.lastPercentage;
                    this.lastPercentage = p;
                    if (PageDownloader.this.progressListener != null) {
                        // The total is fixed when startDownloads runs; three files give 300, so
                        // the listener sees values from 0 up to 300.
                        PageDownloader.this.progressListener.onProgress(totalDownloaded.addAndGet(delta), totalPercentage);
                    }
                }
            };
            CompletableFuture<Void> downloadEntry = download(entry, downloadListener, executorService);
            downloadFutures.add(downloadEntry);
        }
        // The queue is emptied right after submission, so a later startDownloads runs only entries
        // added afterwards.
        this.downloads.clear();
        // allOf completes exceptionally if any download fails, but whenComplete shuts the pool
        // down in either case.
        return CompletableFuture.allOf(downloadFutures.toArray(new CompletableFuture[0])).whenComplete((v, t) -> {
            executorService.shutdown();
        });
    }

    private CompletableFuture<Void> download(DownloadEntry entry, ProgressListener progressListener, ExecutorService executorService) {
        return CompletableFuture.runAsync(() -> {
            try {
                try (HttpGetInputSource httpResponse = Sources.fromUrlString(entry.url)) {
                    // A missing target file is created first; an existing one is truncated by the
                    // non-appending FileOutputStream below.
                    if (!Files.exists(entry.path)) {
                        Files.createFile(entry.path);
                    }
                    InputStream stream = httpResponse.openStream();
                    long contentLength = httpResponse.getContentLength();
                    try (FileOutputStream fOut = new FileOutputStream(entry.path.toFile())) {
                        // Copies in 1024-byte chunks and reports the running byte total after each
                        // chunk.
                        byte[] data = new byte[1024];
                        long total = 0;
                        int read;
                        while ((read = stream.read(data)) != -1) {
                            fOut.write(data, 0, read);
                            total += read;
                            progressListener.onProgress(total, contentLength);
                        }
                    }
                }
            } catch (IOException e) {
                // Wrapping in an unchecked exception makes this task's future, and so the combined
                // one, complete exceptionally.
                throw new RuntimeException(e);
            }
        }, executorService);
    }

    public interface ProgressListener {
        void onProgress(long downloaded, long total);
    }

    static class DownloadEntry {

        final String url;

        final Path path;

        public DownloadEntry(String urlStr, Path path) {
            this.url = urlStr;
            this.path = path;
        }
    }
}
