/*
 * Mixes one Path field into both target classes named in the Mixin annotation and exposes it
 * through OriginFolderHolder, so other code can store and read a folder on those objects.
 */
package net.selvotro.feather.mixin.client;

import java.nio.file.Path;

import net.selvotro.feather.OriginFolderHolder;
import net.minecraft.class_521;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = class_521.class_4271.class, targets = "net/minecraft/class_5369$class_5372")
public class PackEntryOriginFolder implements OriginFolderHolder {

    /**
     * Null until setOriginFolder is called. Each entry keeps its own value.
     */
    @Unique
    private Path originFolder;

    @Override
    public Path getOriginFolder() {
        // Returns the stored reference as is, with no default substituted.
        return originFolder;
    }

    @Override
    public void setOriginFolder(Path path) {
        // Null is accepted and returns the entry to its unset state.
        originFolder = path;
    }
}
