/*
 * Looks for a file name in each directory of `java.library.path`, in order, and returns the first
 * path that exists. The mapped variants first turn a bare name into the platform's library file
 * name with `System.mapLibraryName`. The directory variants return the parent of the found file.
 */
package net.selvotro.feather;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;

public final class NativeLibraries {

    private NativeLibraries() {
        // Throwing stops instantiation even through reflection.
        throw new AssertionError();
    }

    public static Optional<Path> findLibrary(String libraryName) {
        // If the property is unset, this is null and the StringTokenizer constructor throws
        // NullPointerException.
        String libraryPath = System.getProperty("java.library.path");

        StringTokenizer tokenizer = new StringTokenizer(libraryPath, File.pathSeparator);
        while (tokenizer.hasMoreTokens()) {
            // StringTokenizer skips empty entries. For example, "/a::/b" with "libx.so" checks
            // /a/libx.so and then /b/libx.so.
            Path path = Paths.get(tokenizer.nextToken(), libraryName);
            if (Files.exists(path)) {
                return Optional.of(path);
            }
        }
        return Optional.empty();
    }

    public static Optional<Path> findMappedLibrary(String libraryName) {
        // For example, "foo" becomes "libfoo.so" on Linux and "foo.dll" on Windows.
        return findLibrary(System.mapLibraryName(libraryName));
    }

    @NotNull
    public static Optional<Path> findLibraryDirectory(String libraryName) {
        return findLibrary(libraryName).map(Path::getParent);
    }

    @NotNull
    public static Optional<Path> findMappedLibraryDirectory(String libraryName) {
        return findMappedLibrary(libraryName).map(Path::getParent);
    }

}
