/*
 * Returns the resource-packs directory from the game client instance on every call.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import net.minecraft.class_310;

public class ResourcePackPaths {

    public static Path getResourcePacksDir() {
        return class_310.method_1551().method_1479();
    }

}
