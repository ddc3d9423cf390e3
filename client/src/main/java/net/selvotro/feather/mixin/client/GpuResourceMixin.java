/*
 * Mixin on class_11633 at priority 1001, just above Mixin's default of 1000, that only declares a
 * CustomF3Module holder through ModuleRegistry2.lazy and adds nothing else to the target.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.CustomF3Module;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_11633;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = class_11633.class, priority = 1001)
public abstract class GpuResourceMixin {
    @Unique
    private static final ValueHolder<CustomF3Module> renderSettingsSupplier =
            ModuleRegistry2.lazy(CustomF3Module.class);
}
