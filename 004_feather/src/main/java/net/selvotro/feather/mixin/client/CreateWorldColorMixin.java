/*
 * Rewrites a text value of class_525 at the head of createLevelSettings. When the CoreModule
 * config enables translateFormattingCodes, matches of formattingCodeAmpPattern in the value from
 * field_42172.method_48715() become a section sign plus capture group 1, and the result is written
 * back through method_48710.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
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
public abstract class CreateWorldColorMixin {
    @Unique
    private static final Provider<CoreModule> configProvider = GuiceServices.getProvider(CoreModule.class);
    @Shadow
    @Final
    class_8100 field_42172;

    @Inject(method = "createLevelSettings", at = @At("HEAD"))
    public void formatLevelName(boolean recreating, CallbackInfoReturnable<class_1940> cir) {
        // The provider is resolved once per class, but the config is read on every call, so a
        // changed flag applies to the next createLevelSettings call.
        CoreModule config = configProvider.get();
        if (!config.getConfig().translateFormattingCodes) {
            return;
        }
        // Injected at HEAD, so the original method body runs after this write-back and reads the
        // rewritten value.
        field_42172.method_48710(field_42172.method_48715().replaceAll(CoreModule.formattingCodeAmpPattern, "§$1"));
    }
}
