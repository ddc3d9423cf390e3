/*
 * Adds a static, lazily obtained WeatherChangerModule holder to class_758; the class declares no
 * injections or methods.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.WeatherChangerModule;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_758.class)
public class ModelHolderMixin {
    @Unique
    private static final ValueHolder<WeatherChangerModule> weatherChangerHolder = ModuleRegistry2.lazy(WeatherChangerModule.class);
}
