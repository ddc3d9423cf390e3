/*
 * Loads shader source text from the classpath under /assets/<namespace>/shaders/<path> and keeps
 * it per identifier until clear is called. When the resource resolves to a file on disk and the
 * namespace is not minecraft, findShaderFile maps the build-output path back to a source-tree file
 * and reads that file instead. Everything else is read through the classpath.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

import lombok.SneakyThrows;

import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2960;

import org.apache.logging.log4j.Logger;

@Singleton
public class ShaderSourceCache {

    private static final Logger logger = DevLog.getLogger("FShaderContentManager");

    private final Map<class_2960, String> sourceCache = new Object2ObjectArrayMap<>();

    /**
     * If loadSource throws, nothing is cached, so the next call tries the load again.
     */
    public String getSource(class_2960 id) {

        //Already seen this shader
        if (sourceCache.containsKey(id)) {
            return sourceCache.get(id);
        }

        //Load shader
        final String source = loadSource(id);

        //Cache shader
        sourceCache.put(id, source);

        return source;
    }

    public void clear() {
        this.sourceCache.clear();
    }

    /**
     * Lets the IOException and other checked exceptions escape without being declared.
     */
    @SneakyThrows
    private String loadSource(class_2960 id) {
        // Example: namespace ns and path core/basic.vsh give /assets/ns/shaders/core/basic.vsh.
        final String path = String.format(Locale.ROOT, "/assets/%s/shaders/%s", id.method_12836(), id.method_12832());

        final URL resource = ShaderSourceCache.class.getResource(path);
        if (resource == null) {
            throw new IOException("[Feather::FShaderManager] Unable to find: " + id + " at path: " + path);
        }

        // Resources from a jar, or in the minecraft namespace, skip this branch and use the
        // classpath read below.
        if ("file".equals(resource.getProtocol()) && !id.method_12836().equals("minecraft")) {
            File file = null;
            try {
                // Backslashes become forward slashes so the directory replacements in
                // findShaderFile also match Windows paths.
                String filePath = Paths.get(resource.toURI()).toString().replace('\\', '/');
                file = findShaderFile(filePath);
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }

            try (FileResource fileSource = ResourceSources.ofFile(file)) {
                return fileSource.readString();
            }
        }

        try (ClasspathResource fallback = ResourceSources.ofClasspath(path)) {
            return fallback.readString();
        }
    }

    /**
     * Checks four candidates in order. First the source path with its first /versions/<name>/
     * segment removed, then the plain source path, then the preprocessed path, and finally the
     * build path itself with an error log. Example: p/build/resources/main/assets/a/shaders/x.fsh
     * becomes p/src/main/resources/assets/a/shaders/x.fsh. A path without build/resources/main/
     * leaves every replacement unchanged.
     */
    private File findShaderFile(String buildPath) {
        String buildDir = "build/resources/main/";
        String preprocessedDir = "build/preprocessed/main/resources/";
        String srcPath = buildPath.replace(buildDir, "src/main/resources/");
        String unversionedPath = srcPath.replaceFirst("/versions/[^/]+/", "/");
        File file = new File(unversionedPath);
        if (file.exists()) {
            return file;
        } else {
            File srcFile = new File(srcPath);
            if (srcFile.exists()) {
                return srcFile;
            } else {
                String preprocessedPath = buildPath.replace(buildDir, preprocessedDir);
                File preprocessedFile = new File(preprocessedPath);
                if (preprocessedFile.exists()) {
                    return preprocessedFile;
                } else {
                    logger.error("Unable to find a convenient shader file. Using {} instead", buildPath);
                    return new File(buildPath);
                }
            }
        }
    }
}
