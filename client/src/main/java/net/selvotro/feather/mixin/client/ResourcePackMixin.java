/*
 * Implements PackSourceAccessor on class_3288 with fixed answers: null for the single pack and
 * empty lists for both pack lists. The source folder is a per-instance value that stays null until
 * setSourceFolder is called.
 */
package net.selvotro.feather.mixin.client;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.PackSourceAccessor;
import net.minecraft.class_3288;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@ModuleId(
        id = "false"
)
@Mixin(class_3288.class)
public class ResourcePackMixin implements PackSourceAccessor {

    @Unique
    private File sourceFolder;

    @Override
    public class_3288 getPack() {
        return null;
    }

    @Override
    public List<class_3288> getPacks() {
        // Arrays.asList() with no arguments is fixed-size, so adding to it throws
        // UnsupportedOperationException.
        return Arrays.asList();
    }

    @Override
    public List<class_3288> getOtherPacks() {
        return Arrays.asList();
    }

    @Override
    public File getSourceFolder() {
        return sourceFolder;
    }

    @Override
    public void setSourceFolder(File sourceFolder) {
        this.sourceFolder = sourceFolder;
    }

}
