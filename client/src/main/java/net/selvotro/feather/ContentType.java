package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Media types of the web UI's requests and responses, each with its file extensions.
 */
public enum ContentType {
    TEXT_HTML("text/html", "html", "htm"),
    TEXT_CSS("text/css", "css"),
    TEXT_PLAIN("text/plain", "txt"),
    TEXT_JAVASCRIPT("text/javascript", "js", "mjs"),
    APPLICATION_JSON("application/json", "json"),
    APPLICATION_WASM("application/wasm", "wasm"),
    IMAGE_PNG("image/png", "png"),
    IMAGE_JPEG("image/jpeg", "jpg", "jpeg"),
    IMAGE_GIF("image/gif", "gif"),
    IMAGE_WEBP("image/webp", "webp"),
    IMAGE_SVG("image/svg+xml", "svg"),
    IMAGE_BMP("image/bmp", "bmp"),
    IMAGE_ICO("image/x-icon", "ico"),
    FONT_WOFF("font/woff", "woff"),
    FONT_WOFF2("font/woff2", "woff2"),
    FONT_TTF("font/ttf", "ttf"),
    AUDIO_OGG("audio/ogg", "ogg"),
    AUDIO_MPEG("audio/mpeg", "mp3");

    private final String mimeType;
    private final String[] extensions;

    ContentType(String mimeType, String... extensions) {
        this.mimeType = mimeType;
        this.extensions = extensions;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * @return the type named by a Content-Type header (parameters after ';' ignored), or null
     */
    @Nullable
    public static ContentType getContentType(@Nullable String header) {
        if (header == null) return null;
        int semi = header.indexOf(';');
        String mime = (semi == -1 ? header : header.substring(0, semi)).trim();
        for (ContentType type : values()) {
            if (type.mimeType.equalsIgnoreCase(mime)) return type;
        }
        return null;
    }

    /**
     * @return the mime type of a file extension (without the dot), or null when unknown
     */
    @Nullable
    public static String getMimeTypeByExtension(String extension) {
        for (ContentType type : values()) {
            for (String ext : type.extensions) {
                if (ext.equalsIgnoreCase(extension)) return type.mimeType;
            }
        }
        return null;
    }
}
