/*
 * Loads shader source text by resource location from the classpath path
 * /assets/<namespace>/shaders/<path> and caches it until clearCache is called. When the resource
 * resolves to a plain file and its namespace is not minecraft, the text is read from a matching
 * file in the project tree chosen by resolveFile. That lets a development reload pick up edited
 * sources. Every other resource is read through Sources.fromText.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

import net.selvotro.feather.Diagnostics.FeatherLogger;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2960;

@Singleton
public class ShaderSourceCache {
    private final Map<class_2960, String> sourceCache;

    public ShaderSourceCache() {
        this.sourceCache = new Object2ObjectArrayMap<>();
    }

    public String getSource(class_2960 location) {
        // Cached values are returned as they stand until clearCache.
        if (sourceCache.containsKey(location))
            return sourceCache.get(location);
        var source = loadSource(location);
        sourceCache.put(location, source);
        return source;
    }

    public void clearCache() {
        sourceCache.clear();
    }

    private String loadSource(class_2960 location) {
        try {
            // Locale.ROOT keeps the path independent of the default locale.
            final var path = String.format(
                    Locale.ROOT,
                    "/assets/%s/shaders/%s",
                    location.method_12836(), location.method_12832()
            );

            var url = ShaderSourceCache.class.getResource(path);
            if (url == null) {
                // A missing resource becomes an IOException, which leaves this method through
                // sneakyThrow without being declared.
                throw new IOException("[Feather::FShaderManager] Unable to find: " + location);
            }

            if ("file".equals(url.getProtocol())) {
                if (!location.method_12836().equals("minecraft")) {
                    final String fullPath;
                    try {
                        // Backslashes become forward slashes so the path replacements and the
                        // /versions/ pattern also match Windows paths.
                        fullPath = Paths.get(url.toURI()).toString().replace('\\', '/');
                    } catch (URISyntaxException e) {
                        throw new IOException(e);
                    }

                    try (var source = Sources.fromFile(resolveFile(fullPath))) {
                        return source.readString();
                    }
                }
            }

            try (var source = Sources.fromText(path)) {
                return source.readString();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * There are up to four tries, in order. First is the build resources directory swapped for
     * src/main/resources with any /versions/<name>/ segment removed; next the same without
     * removing it; then build/preprocessed/main/resources; last the original path, with an error
     * log. Example: /p/versions/abc/build/resources/main/a.fsh first tries
     * /p/src/main/resources/a.fsh.
     */
    private File resolveFile(String fullPath) {
        String buildPrefix = "build/resources/main/";

        String modifiedPath = fullPath.replace(buildPrefix, "src/main/resources/");
        String unversionedPath = modifiedPath.replaceFirst("/versions/[^/]+/", "/");
        File unversionedFile = new File(unversionedPath);
        if (unversionedFile.exists()) {
            return unversionedFile;
        }

        File versionedFile = new File(modifiedPath);
        if (versionedFile.exists()) {
            return versionedFile;
        }

        String replacement = "build/preprocessed/main/resources/";
        String preprocessedPath = fullPath.replace(buildPrefix, replacement);

        File selectedFile = new File(preprocessedPath);
        if (selectedFile.exists()) {
            return selectedFile;
        }

        FeatherLogger.errorFormatted("FShaderManager", "Unable to find a convenient shader file. Using {} instead", fullPath);
        return new File(fullPath);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
