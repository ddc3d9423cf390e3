/*
 * Resolves the game, mods, shaderpacks and config directories. The mods and shaderpacks paths come
 * from system properties when those are set, and otherwise from subfolders of the loader's game
 * directory.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.nio.file.Paths;

import net.fabricmc.loader.api.FabricLoader;

public class FeatherPaths {
    public static final String SHADERPACKS_DIR_PROPERTY = "wish.shaderpacksDir";

    public static Path getGameDir() {
        return FabricLoader.getInstance().getGameDir();
    }

    public static Path getModsDir() {
        String configured = System.getProperty("fabric.modsFolder");
        // Any non-null fabric.modsFolder value is used, even an empty one; otherwise the path is
        // mods under the game directory.
        return configured != null ? Paths.get(configured) : getGameDir().resolve("mods");
    }

    public static Path getShaderpacksDir() {
        return hasShaderpacksDirOverride()
                ? Paths.get(System.getProperty(SHADERPACKS_DIR_PROPERTY))
                : getGameDir().resolve("shaderpacks");
    }

    /**
     * Both null and empty count as no override, and getShaderpacksDir then falls back to
     * shaderpacks under the game directory.
     */
    public static boolean hasShaderpacksDirOverride() {
        String configured = System.getProperty(SHADERPACKS_DIR_PROPERTY);
        return configured != null && !configured.isEmpty();
    }

    public static Path getConfigDir() {
        return FabricLoader.getInstance().getConfigDir();
    }
}
