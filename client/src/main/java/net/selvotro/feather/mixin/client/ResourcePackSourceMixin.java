/*
 * Makes class_3288 implement PackSourceProvider. Each instance gets a source folder that
 * setSourceFolder stores and getSourceFolder returns, null until it is set. getPack returns null,
 * and both list getters return an empty fixed-size list from Arrays.asList().
 */
package net.selvotro.feather.mixin.client;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.selvotro.feather.PackSourceProvider;
import net.minecraft.class_3288;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_3288.class)
public class ResourcePackSourceMixin implements PackSourceProvider {
    /**
     * Per-instance; nothing else in this class reads or writes it.
     */
    @Unique
    private File sourceDir;

    @Override
    public class_3288 getPack() {
        return null;
    }

    @Override
    public List<class_3288> getPacks() {
        return Arrays.asList();
    }

    @Override
    public List<class_3288> getOtherPacks() {
        return Arrays.asList();
    }

    @Override
    public File getSourceFolder() {
        return this.sourceDir;
    }  @Override
    public void setSourceFolder(File sourceFolder) {
        this.sourceDir = sourceFolder;
    }
}
