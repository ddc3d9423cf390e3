/*
 * Adds to class_310 a shadow of its field_37857 and a static SystemResourcesModule provider
 * obtained lazily from ComponentRegistry2.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.selvotro.feather.SystemResourcesModule;
import net.minecraft.class_310;
import net.minecraft.class_7168;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_310.class)
public class MinecraftMixin {
    @Shadow
    private class_7168.class_7169 field_37857;
    @Unique
    private static final Provider2<SystemResourcesModule> settingsHolder = ComponentRegistry2.lazyProvider(SystemResourcesModule.class);
}
