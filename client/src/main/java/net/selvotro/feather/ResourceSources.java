/*
 * Static factories that turn streams, URLs, files, paths and classpath locations into resource
 * objects, with one constructor call each. The String URL variants parse the string with new URL
 * and convert MalformedURLException into IllegalArgumentException, so callers need no checked
 * handling. The File, Path and String file variants all end up constructing a FileResource from a
 * File.
 */
package net.selvotro.feather;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class ResourceSources {
    @NotNull
    public static WrappedInputStream ofStream(@NotNull InputStream stream) {
        return new WrappedInputStream(stream);
    }

    @NotNull
    public static RemoteStream ofUrl(@NotNull URL url) {
        return new RemoteStream(url);
    }

    @NotNull
    public static UrlBytesResource ofUrl(@NotNull URL url, byte @NotNull [] bytes) {
        return new UrlBytesResource(url, bytes);
    }

    @NotNull
    public static RemoteStream ofUrlString(@NotNull String url) {
        try {
            // A string with no protocol, such as "example", fails to parse and surfaces as
            // IllegalArgumentException with the parse error as its cause.
            return ofUrl(new URL(url));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Illegal URL", e);
        }
    }

    @NotNull
    public static UrlBytesResource ofUrlString(@NotNull String url, byte @NotNull [] bytes) {
        try {
            return ofUrl(new URL(url), bytes);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Illegal URL", e);
        }
    }

    @NotNull
    public static FileResource ofFile(@NotNull File file) {
        return new FileResource(file);
    }

    @NotNull
    public static FileResource ofPath(@NotNull Path path) {
        return new FileResource(path.toFile());
    }

    @NotNull
    public static FileResource ofFilePath(@NotNull String path) {
        return new FileResource(new File(path));
    }

    @NotNull
    public static ClasspathResource ofClasspath(@NotNull String path) {
        return new ClasspathResource(path);
    }
}
