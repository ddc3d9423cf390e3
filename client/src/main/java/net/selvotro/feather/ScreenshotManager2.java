/*
 * Runs screenshot operations from ScreenshotManager on the FlowDataTasks queue and keeps an
 * observable, newest-first list of entries. Each action returns a CompletableFuture from that
 * queue. Edit, favourite and delete end by enqueueing refresh, which re-reads the list and
 * publishes it to observers of observeScreenshots.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.UnaryOperator;

import javax.imageio.ImageIO;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

@Singleton
public class ScreenshotManager2 {
    private final ScreenshotManager viewer;
    private final FlowDataTasks tasks;
    private final ObservedValue<List<ScreenshotManager.ScreenshotEntry>> screenshots;

    @Inject
    ScreenshotManager2(ScreenshotManager viewer, FlowDataTasks tasks) {
        // Observers see an empty list until the first refresh completes.
        this.screenshots = new ObservedValue<>(Collections.emptyList());
        this.viewer = viewer;
        this.tasks = tasks;
    }

    public Observable<List<ScreenshotManager.ScreenshotEntry>> observeScreenshots() {
        return this.screenshots.observeValue();
    }

    public CompletableFuture<List<ScreenshotManager.ScreenshotEntry>> refresh() {
        return this.tasks.enqueue(() -> {
            List<ScreenshotManager.ScreenshotEntry> list = new ArrayList<>(this.viewer.listScreenshots());
            // The largest time comes first, so the newest screenshot leads; the list is copied
            // before sorting and wrapped unmodifiable before it is published.
            list.sort(Comparator.comparing((ScreenshotManager.ScreenshotEntry meta) ->
                    meta.time).reversed());
            List<ScreenshotManager.ScreenshotEntry> result = Collections.unmodifiableList(list);
            this.screenshots.set(result);
            return result;
        });
    }

    @Nullable
    public Path findPath(String filename) {
        return ScreenshotManager.resolveScreenshotPath(filename);
    }

    public CompletableFuture<Path> getThumbnailPath(String filename) {
        return this.tasks.enqueue(() -> {
            Path thumbnail = this.viewer.getThumbnail(filename);
            // A missing thumbnail fails the future with FileNotFoundException instead of
            // completing with null.
            if (thumbnail == null) throw new FileNotFoundException(filename);
            return thumbnail;
        });
    }

    public CompletableFuture<String> editScreenshot(String filename, UnaryOperator<BufferedImage> edit) {
        return this.tasks.enqueue(() -> {
            Path source = this.findPath(filename);
            // An unresolved path and an image ImageIO cannot decode, where read returns null, both
            // end in FileNotFoundException. On success the future yields the file name the edited
            // image was saved under.
            BufferedImage original = source == null ? null : ImageIO.read(source.toFile());
            if (original == null) throw new FileNotFoundException(filename);
            String saved = this.viewer.saveEditedImage(filename, edit.apply(original)).fileName;
            // The refresh is enqueued but its future is not awaited, so this future can complete
            // before the published list changes.
            this.refresh();
            return saved;
        });
    }

    public CompletableFuture<Void> setFavorite(String filename, boolean favorite) {
        return this.tasks.enqueue(() -> {
            this.viewer.setFavorite(filename, favorite);
            this.refresh();
        });
    }

    public CompletableFuture<Void> delete(String filename) {
        return this.tasks.enqueue(() -> {
            if (!this.viewer.deleteScreenshot(filename))
                throw new IllegalStateException("Failed to delete file " + filename);

            this.refresh();
        });
    }

    public CompletableFuture<Void> open(String filename) {
        return this.tasks.enqueue(() -> {
            this.viewer.copyToClipboard(filename);
        });
    }

    public CompletableFuture<String> copyLink(String filename) {
        return this.tasks.enqueue(() -> {
            String link = this.viewer.getShareLink(filename);
            // The clipboard write is submitted as separate work and not awaited; the link is
            // returned at once.
            this.tasks.submit(() -> Platform2.setClipboardText(link));
            return link;
        });
    }
}
