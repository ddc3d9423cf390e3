/*
 * Mixin on class_310 that replaces the hasControlDown result inside handleKeybinds with a
 * ModuleConfig setting whenever a config is provided.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.ModuleConfig;
import net.selvotro.feather.Provider2;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = class_310.class, priority = 999)
public abstract class MinecraftMixin2 {

    /**
     * The config is fetched through this lazy provider at call time rather than once when the
     * class loads.
     */
    @Unique
    private static final Provider2<ModuleConfig> settingsHolder = ComponentRegistry2.lazyProvider(ModuleConfig.class);

    // Lets the module's setting decide whether control counts as held while handling keybinds.
    @WrapOperation(
        method = "handleKeybinds",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/Minecraft;hasControlDown()Z"
        )
    )
    public boolean wrapHasControlDown(
        final class_310 instance,
        final Operation<Boolean> original
    ) {
        ModuleConfig config = settingsHolder.provide();
        if (config == null) {
            // Without a config, the real key state from the original call is used.
            return original.call(instance);
        }

        // The setting replaces the key state entirely, so enabled counts control as held even when
        // it is released.
        return config.getBuilder().ctrlSetting.isEnabled();
    }
}
