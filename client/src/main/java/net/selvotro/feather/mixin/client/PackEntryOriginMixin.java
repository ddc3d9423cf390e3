/*
 * Attaches a mutable Path to each targeted pack entry through OriginFolderAware. The value is null
 * until setOriginFolder is called and is stored exactly as given.
 */
package net.selvotro.feather.mixin.client;

import java.nio.file.Path;

import net.selvotro.feather.OriginFolderAware;
import net.minecraft.class_521;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = class_521.class_4271.class, targets = "net/minecraft/class_5369$class_5372")
public class PackEntryOriginMixin implements OriginFolderAware {

    @Unique
    private Path originFolder;

    @Override
    public Path getOriginFolder() {
        return originFolder;
    }

    @Override
    public void setOriginFolder(Path orig){
        originFolder = orig;
    }
}
