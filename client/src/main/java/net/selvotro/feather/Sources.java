/*
 * Static factories that build a source object for each kind of origin. The origins are an input
 * stream, a URL read by HttpGetInputSource or by HttpPostInputSource with a request body, a file
 * given as File, Path or path string, and a classpath resource. Each factory only hands its
 * argument to the matching constructor.
 */
package net.selvotro.feather;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class Sources {
    @NotNull
    public static StreamInputSource fromStream(@NotNull InputStream stream) {
        return new StreamInputSource(stream);
    }

    @NotNull
    public static HttpGetInputSource fromUrl(@NotNull URL url) {
        return new HttpGetInputSource(url);
    }

    @NotNull
    public static HttpPostInputSource fromUrl(@NotNull URL url, byte @NotNull [] postData) {
        return new HttpPostInputSource(url, postData);
    }

    /**
     * The string forms parse the URL first and turn a MalformedURLException into an
     * IllegalArgumentException, so bad input such as a string with no scheme gives an unchecked
     * error.
     */
    @NotNull
    public static HttpGetInputSource fromUrlString(@NotNull String url) {
        try {
            return fromUrl(new URL(url));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Illegal URL", e);
        }
    }

    @NotNull
    public static HttpPostInputSource fromUrlString(@NotNull String url, byte @NotNull [] postData) {
        try {
            return fromUrl(new URL(url), postData);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Illegal URL", e);
        }
    }

    @NotNull
    public static FileSource fromFile(@NotNull File file) {
        return new FileSource(file);
    }

    /**
     * Converts through Path.toFile, so only paths on the default file system work; other paths
     * make toFile throw UnsupportedOperationException.
     */
    @NotNull
    public static FileSource fromPath(@NotNull Path path) {
        return new FileSource(path.toFile());
    }

    @NotNull
    public static FileSource fromPathString(@NotNull String path) {
        return new FileSource(new File(path));
    }

    /** A classpath resource, opened by ResourceInputSupplier. */
    @NotNull
    public static ResourceInputSupplier fromResourcePath(@NotNull String resourcePath) {
        return new ResourceInputSupplier(resourcePath);
    }

    @NotNull
    public static ClasspathInputSource fromText(@NotNull String resourceName) {
        return new ClasspathInputSource(resourceName);
    }
}
