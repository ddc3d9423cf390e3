package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.CustomF3Module;
import net.selvotro.feather.Provider2;
import net.minecraft.class_11633;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Priority 1001 is above the default of 1000, so this mixin is applied after default-priority
 * mixins and its changes take precedence on conflicts.
 */
@Mixin(value = class_11633.class, priority = 1001)
public abstract class GpuResourceMixin {
    @Unique
    private static final Provider2<CustomF3Module> renderSettingsSupplier =
            ComponentRegistry2.lazyProvider(CustomF3Module.class);
}
