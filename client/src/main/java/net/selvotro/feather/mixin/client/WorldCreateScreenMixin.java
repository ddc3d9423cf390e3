/*
 * Before createLevelSettings runs, optionally rewrites the string held by field_42172, so the
 * settings built afterwards see the translated text.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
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

@Mixin(class_525.class)
public abstract class WorldCreateScreenMixin {

    @Unique
    private static final ValueHolder<CoreModule> configHandle = ModuleRegistry2.lazy(CoreModule.class);

    @Shadow
    @Final
    class_8100 field_42172;

    @Inject(method = "createLevelSettings", at = @At("HEAD"))
    public void onCreateLevelSettings(boolean fromWorldCreation, CallbackInfoReturnable<class_1940> info) {
        if (!configHandle.getValue().getConfig().translateFormattingCodes) return;
        // Each match of ampersandFormattingRegex becomes '§' followed by its first capture group,
        // so the regex must define a group. The new string is written back through method_48710,
        // and the switch is re-read on every call.
        field_42172.method_48710(field_42172.method_48715().replaceAll(CoreModule.ampersandFormattingRegex, "§$1"));
    }
}
