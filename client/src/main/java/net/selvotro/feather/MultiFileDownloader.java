/*
 * Downloads a queued list of URLs to paths in parallel on a fixed-size thread pool and reports
 * combined progress. addFile only records tasks. start builds a new pool of maxThreads named
 * threads, submits one task per file, clears the list, and returns a future that completes when
 * every download has ended; the pool is shut down at that point. Each file reports a whole
 * percentage, and increases in that percentage are summed into a shared counter out of 100 per
 * file before reaching the optional listener.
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

public class MultiFileDownloader {

  private static final int DEFAULT_MAX_THREADS = 10;

  private final List<DownloadTask> files;
  private int maxThreads;
  ProgressListener progressListener;

  public MultiFileDownloader() {
    this.files = new ArrayList<>();
    this.maxThreads = DEFAULT_MAX_THREADS;
  }

  public MultiFileDownloader setMaxThreads(int maxThreads) {
    this.maxThreads = maxThreads;
    return this;
  }

  public MultiFileDownloader addFile(String url, Path path) {
    this.files.add(new DownloadTask(url, path));
    return this;
  }

  public MultiFileDownloader setProgressListener(ProgressListener listener) {
    this.progressListener = listener;
    return this;
  }

  public CompletableFuture<Void> start() {
    ThreadPoolExecutor executor = new ThreadPoolExecutor(
        maxThreads,
        maxThreads,
        60L,
        TimeUnit.SECONDS,
        new LinkedBlockingQueue<>(),
        new ThreadFactoryBuilder().setNameFormat("feather-downloader-%d").build()
    );

    List<CompletableFuture<Void>> downloadFutures = new ArrayList<>();

    // The per-file listeners run on pool threads, possibly at the same time, so the running total
    // is an AtomicLong.
    AtomicLong totalDownloaded = new AtomicLong(0);
    // The overall total is 100 per file; for example, 3 files give 300, which is reached when
    // every file reports 100 percent.
    long totalProgress = files.size() * 100L;

    for (DownloadTask task : files) {
      downloadFutures.add(downloadFile(task, new ProgressListener() {
        // Each file gets its own listener instance, so this field tracks only that file's last
        // percentage.
        private long lastReportedDownloaded = 0;

        @Override
        public void onProgress(long downloaded, long totalSize) {
          // This is an integer percentage: 5,000 of 20,000 bytes gives 25. Only the change since
          // the last report is added, so reports of 25 then 40 add 25 and then 15.
          long currentDownloaded = (downloaded * 100) / totalSize;
          long delta = currentDownloaded - lastReportedDownloaded;
          lastReportedDownloaded = currentDownloaded;

          // The field is read when progress arrives, on a download thread, rather than captured
          // when start is called.
          if (progressListener != null) {
            progressListener.onProgress(totalDownloaded.addAndGet(delta), totalProgress);
          }
        }
      }, executor));
    }

    // Clearing lets the same instance queue a new batch. A second start with no addFile completes
    // at once, because allOf over no futures is already complete.
    this.files.clear();

    // whenComplete runs on both success and failure, so the pool is shut down either way. The
    // returned future keeps any exception.
    return CompletableFuture.allOf(downloadFutures.toArray(new CompletableFuture[0]))
        .whenComplete((aVoid, throwable) -> executor.shutdown());
  }

  private CompletableFuture<Void> downloadFile(
      DownloadTask task,
      ProgressListener listener,
      ExecutorService executor
  ) {
    return CompletableFuture.runAsync(() -> {
      try (
          RemoteStream stream = ResourceSources.ofUrlString(task.url)
      ) {
        // An existing file is kept here and then truncated by the FileOutputStream below.
        if (!Files.exists(task.path)) {
          Files.createFile(task.path);
        }

        InputStream inputStream = stream.openStream();
        long fileSize = stream.getContentLength();

        try (FileOutputStream fos = new FileOutputStream(task.path.toFile())) {
          byte[] buffer = new byte[1024];
          long downloadedSize = 0;
          int bytesRead;

          while ((bytesRead = inputStream.read(buffer)) != -1) {
            fos.write(buffer, 0, bytesRead);
            downloadedSize += bytesRead;

            listener.onProgress(downloadedSize, fileSize);
          }
        }
      } catch (IOException e) {
        // The IOException is wrapped unchecked, which completes this task's future, and the
        // combined one, exceptionally.
        throw new RuntimeException(e);
      }
    }, executor);
  }

  public interface ProgressListener {

    void onProgress(long downloaded, long totalSize);
  }

  static class DownloadTask {

    final String url;
    final Path path;

    public DownloadTask(String url, Path path) {
      this.url = url;
      this.path = path;
    }
  }
}
