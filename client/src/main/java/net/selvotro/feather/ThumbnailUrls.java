/*
 * Builds the store thumbnail URL for a cosmetic slug, with a fixed width 200 and height 240 query,
 * and returns null for trims.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

final class ThumbnailUrls {

    private static final String THUMBNAIL_QUERY = "?width=200&height=240";

    private ThumbnailUrls() {
    }

    static @Nullable String thumbnailUrl(String slug, Cosmetic.CosmeticType type) {
        if (type == Cosmetic.CosmeticType.TRIM) return null;
        // The slug becomes the last path segment as given, followed by the size query.
        return "https://frontend-api/ingame-store/thumbnail/" + slug + THUMBNAIL_QUERY;
    }
}
