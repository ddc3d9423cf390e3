/*
 * Exposes a pack list entry's pack and its two pack lists through PackSourceProvider; the target
 * class is named by string.
 */
package net.selvotro.feather.mixin.client;

import java.io.File;
import java.util.List;

import net.selvotro.feather.PackSourceProvider;
import net.minecraft.class_3288;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(targets = "net/minecraft/class_5369$class_5372")
public abstract class PackEntryMixin implements PackSourceProvider {

    @Shadow
    @Final
    private class_3288 field_25461;

    @Shadow
    protected abstract List<class_3288> method_29666();

    @Shadow
    protected abstract List<class_3288> method_29667();

    @Override
    public class_3288 getPack() {
        return this.field_25461;
    }

    @Override
    public List<class_3288> getPacks() {
        return this.method_29666();
    }

    @Override
    public List<class_3288> getOtherPacks() {
        return this.method_29667();
    }

    @Override
    public File getSourceFolder() {
        // Delegates to the wrapped pack, which must itself implement PackSourceProvider, or this
        // cast throws ClassCastException.
        return ((PackSourceProvider)this.field_25461).getSourceFolder();
    }

    @Override
    public void setSourceFolder(File sourceFolder) {
    }
}
