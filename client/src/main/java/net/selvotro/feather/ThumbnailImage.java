package net.selvotro.feather;

/**
 * The icon of a wardrobe tile: the thumbnail at a URL, or an empty stub when the cosmetic has none.
 */
final class ThumbnailImage extends ImageElement {

    ThumbnailImage() {
        super();
    }

    /** Shows no image; the tile's own background stands in for it. */
    void showStub() {
        setSource(null);
    }

    /** Loads and shows the thumbnail at the given URL. */
    void showSource(final String url) {
        setSource(url);
    }
}
