/*
 * Implements PackSourceAccessor on the targeted inner class by handing out its shadowed pack field
 * and its two shadowed pack lists. The source folder is read from the wrapped pack by casting it
 * to PackSourceAccessor, so that pack's class must implement the interface as well.
 */
package net.selvotro.feather.mixin.client;

import java.io.File;
import java.util.List;

import net.selvotro.feather.PackSourceAccessor;
import net.minecraft.class_3288;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(targets = "net/minecraft/class_5369$class_5372")
public abstract class PackEntryBaseMixin implements PackSourceAccessor {

    @Shadow
    @Final
    private class_3288 field_25461;

    @Shadow
    protected abstract List<class_3288> method_29666();

    @Shadow
    protected abstract List<class_3288> method_29667();

    @Override
    public class_3288 getPack() {
        return field_25461;
    }

    @Override
    public List<class_3288> getPacks(){
        return method_29666();
    }

    @Override
    public List<class_3288> getOtherPacks(){
        return method_29667();
    }

    @Override
    public File getSourceFolder() {
        // Delegates to the wrapped pack, so whatever that pack reports is what this entry returns.
        return ((PackSourceAccessor) (Object) field_25461).getSourceFolder();
    }

    @Override
    public void setSourceFolder(File sourceFolder) {
        // Intentionally does nothing; the folder is read from the pack itself
    }

}
