/*
 * Makes class_765 a Toggleable2 whose enabled() returns a per-instance flag.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.PerformanceModule;
import net.selvotro.feather.Toggleable2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_765.class)
public class RendererFlagMixin implements Toggleable2 {
    @Unique
    private static final ValueHolder<PerformanceModule> feather$performance = ModuleRegistry2.lazy(PerformanceModule.class);

    /**
     * Per-instance state read by enabled(); false on construction, so enabled() reports false
     * until something sets it.
     */
    @Unique
    private boolean feather$enabled = false;

    @Override
    public boolean enabled() {
        return feather$enabled;
    }
}
