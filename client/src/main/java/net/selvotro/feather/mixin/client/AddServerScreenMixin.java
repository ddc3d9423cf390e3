/*
 * Rewrites the shadowed field_2471 text in both directions using CoreModule's two regex patterns.
 * Each direction is gated by translateFormattingCodes, which is read through the provider on every
 * call, so a config change applies without reopening the screen.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_342;
import net.minecraft.class_422;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the server address field use '&' color codes, converting them to section signs on add
 * and back to '&' when the screen is initialised.
 */
@Mixin(class_422.class)
public class AddServerScreenMixin {

    @Shadow private @Final class_642 field_2469;
    @Shadow private class_342 field_2471;

    @Unique
    private static final Provider<CoreModule> settingsHolder = GuiceServices.getProvider(CoreModule.class);

    /**
     * At the start of method_2172, each formattingCodeAmpPattern match in field_2471's text is
     * replaced by a section sign followed by the match's first capturing group ($1). For example,
     * a match whose group is "a" becomes "§a".
     */
    @Inject(
            method = "method_2172",
            at = @At(value = "HEAD")
    )
    public void onAddReplaceFormatCodes(CallbackInfo info) {
        if (!settingsHolder.get().getConfig().translateFormattingCodes) {
            return;
        }
        field_2471.method_1852(field_2471.method_1882().replaceAll(CoreModule.formattingCodeAmpPattern, "§$1"));
    }

    /**
     * Only the first method_1852 call in method_25426 (ordinal 0) is wrapped. Matches of
     * formattingCodeSectionPattern become "&" plus group 1, reversing the conversion above. With
     * translation off, the string passes through unchanged.
     */
    @WrapOperation(
            method = "method_25426",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_342;method_1852(Ljava/lang/String;)V", ordinal = 0)
    )
    public void wrapInitSetValue(class_342 instance, String string, Operation<Void> original) {
        if (!settingsHolder.get().getConfig().translateFormattingCodes) {
            original.call(instance, string);
            return;
        }
        original.call(instance, string.replaceAll(CoreModule.formattingCodeSectionPattern, "&$1"));
    }
}
