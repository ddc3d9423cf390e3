package net.selvotro.feather;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2960;

import org.apache.logging.log4j.Logger;

/**
 * Caches shader sources by resource location; entries stay until clearCache is called.
 */
@Singleton
public class ShaderContentLoader {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("FShaderContentManager");

    private final Map<class_2960, String> contentCache = new ConcurrentHashMap<>();

    /**
     * Get the content for the specific shader resource.
     *
     * @param location The shader resource
     * @return The shader content as a string
     */
    public String getContent(class_2960 location) throws IOException {
        // A load that throws never reaches the put below, so failed lookups are not cached and are
        // retried on the next call.
        if (contentCache.containsKey(location)) {
            return contentCache.get(location);
        }

        String shaderContent = loadShaderSource(location);
        contentCache.put(location, shaderContent);
        return shaderContent;
    }

    public void clearCache() {
        contentCache.clear();
    }

    /**
     * Load the shader source from the file.
     *
     * @param location The shader resource
     * @return The shader content as a string
     */
    private String loadShaderSource(class_2960 location) throws IOException {
        // E.g /assets/<namespace>/shaders/<path>
        String resourcePath = String.format(Locale.ROOT, "/assets/%s/shaders/%s", location.method_12836(), location.method_12832());
        // Looked up through this class's own resources; a null URL means the file is not on the
        // classpath.
        URL resourceURL = ShaderContentLoader.class.getResource(resourcePath);

        if (resourceURL == null) {
            throw new IOException("[Wish::FShaderManager] Unable to find: " + location + " at path: " + resourcePath);
        }

        // Only a plain "file" URL outside the "minecraft" namespace is redirected to a source-tree
        // copy; jar resources and minecraft shaders are read from the resource path.
        if ("file".equals(resourceURL.getProtocol()) && !location.method_12836().equals("minecraft")) {
            String buildResourcePath = null;
            try {
                // Backslashes become forward slashes so the "build/resources/main/" segment also
                // matches Windows paths.
                buildResourcePath = Paths.get(resourceURL.toURI()).toString().replace('\\', '/');
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }


            File convenientShaderFile = findConvenientShaderFile(buildResourcePath);

            try (FileSource resource = Sources.fromFile(convenientShaderFile)) {
                return resource.readString();
            }
        } else {
            try (ResourceInputSupplier resource = Sources.fromResourcePath(resourcePath)) {
                return resource.readString();
            }
        }
    }

    /**
     * Tries src/main/resources first, then build/preprocessed/main/resources, by swapping the
     * build segment, and falls back to the build file with an error log. If the path has no build
     * segment, both candidates equal the original path.
     */
    private File findConvenientShaderFile(String buildResourcePath) {
        String buildDir = "build/resources/main/";
        // If is inside the build folder try into the src folder
        String srcResourcePath = buildResourcePath.replace(buildDir, "src/main/resources/");
        File result = new File(srcResourcePath);
        if (result.exists()) {
            return result;
        }

        // If is inside the build folder try into the preprocessed folder
        String preprocessedFile = buildResourcePath.replace(buildDir, "build/preprocessed/main/resources/");
        result = new File(preprocessedFile);
        if (result.exists()) {
            return result;
        }

        LOGGER.error("Unable to find a convenient shader file. Using {} instead", buildResourcePath);
        return new File(buildResourcePath);
    }

}
