/*
 * Mixin on class_758 that only declares a WeatherChangerModule holder obtained through
 * ModuleRegistry2.lazy, with no injections or methods added to the target.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.WeatherChangerModule;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_758.class)
public class FogRendererFieldMixin {
    @Unique
    private static final ValueHolder<WeatherChangerModule> moduleConfigSupplier = ModuleRegistry2.lazy(WeatherChangerModule.class);
}
