/*
 * Keeps a process-wide registry of drawable images grouped by source string, so callers can reuse
 * an image that is already ready for the same source. add and remove change each source's list
 * inside the map's compute methods, and a source's entry disappears when its last image is
 * removed, so size counts only sources that still hold images.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

final class ImageCache {
    private static final Map<String, List<DrawableImage>> imagesBySource = new ConcurrentHashMap();

    private ImageCache() {
    }

    static void add(String source, DrawableImage image) {
        imagesBySource.compute(source, (ignored, images) -> {
            List<DrawableImage> list = images == null ? new CopyOnWriteArrayList() : images;
            list.add(image);
            return list;
        });
    }

    static void remove(String source, DrawableImage image) {
        imagesBySource.computeIfPresent(source, (ignored, images) -> {
            images.remove(image);
            return images.isEmpty() ? null : images;
        });
    }

    @Nullable
    static DrawableImage find(String source) {
        List<DrawableImage> images = imagesBySource.get(source);
        if (images == null) {
            return null;
        }
        // Scans a snapshot from the end, so the most recently added ready image is returned.
        Object[] snapshot = images.toArray();
        for (int ind = snapshot.length - 1; ind >= 0; ind--) {
            DrawableImage image = (DrawableImage) snapshot[ind];
            if (image.isReady()) {
                return image;
            }
        }
        return null;
    }

    static int size() {
        return imagesBySource.size();
    }
}
