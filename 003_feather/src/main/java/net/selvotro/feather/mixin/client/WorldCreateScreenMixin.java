package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleConfig;
import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.minecraft.class_1940;
import net.minecraft.class_525;
import net.minecraft.class_8100;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Runs at HEAD so the rest of createLevelSettings reads the already rewritten text.
 */
@Mixin(class_525.class)
public abstract class WorldCreateScreenMixin {

    @Unique
    private static final Provider2<ModuleConfig> configHandle = ComponentRegistry2.lazyProvider(ModuleConfig.class);

    @Shadow
    @Final
    class_8100 field_42172;

    @Inject(method = "createLevelSettings", at = @At("HEAD"))
    public void onCreateLevelSettings(boolean fromWorldCreation, CallbackInfoReturnable<class_1940> info) {
        // Only acts when the config's all flag is set. Otherwise the text is left as typed.
        if (!configHandle.provide().getConfig().all) return;
        // Replaces each colorCodePattern match with § followed by its first capture group, then
        // writes the result back to field_42172.
        field_42172.method_48710(field_42172.method_48715().replaceAll(ModuleConfig.colorCodePattern, "§$1"));
    }
}
