/*
 * Adds a Path field to the targeted class, so code that holds an instance as an OriginFolderHolder
 * can store an origin folder and read it back. The getter returns null until the setter has been
 * called.
 */
package net.selvotro.feather.mixin.client;

import java.nio.file.Path;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.OriginFolderHolder;
import net.minecraft.class_521;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@ModuleId(id = "false")
@Mixin(targets = "net/minecraft/class_5369$class_5372", value = class_521.class_4271.class)
public class OriginFolderMixin implements OriginFolderHolder {

    @Unique
    private Path originFolder;

    @Override
    public Path getOriginFolder() {
        return originFolder;
    }

    @Override
    public void setOriginFolder(final Path folder) {
        this.originFolder = folder;
    }
}
