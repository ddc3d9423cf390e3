/*
 * Lets chat text use ampersand color codes when the ModuleConfig colorCodes setting is on. At
 * init, section-sign codes in the text placed into the edit box are shown as ampersands. At the
 * start of onAdd, ampersand codes in field_2471's text are turned back into section signs. With
 * the setting off, both hooks leave the text as it is.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.ModuleConfig;
import net.selvotro.feather.Provider2;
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

@Mixin(class_422.class)
public class ChatScreenMixin {

    @Shadow
    @Final
    private class_642 field_2469;

    @Shadow
    private class_342 field_2471;

    @Unique
    private static final Provider2<ModuleConfig> colorHandle = ComponentRegistry2.lazyProvider(ModuleConfig.class);

    @Inject(method = "onAdd", at = @At("HEAD"))
    public void colorizeOnAdd(CallbackInfo ci) {
        if (!colorHandle.get().getSettings().colorCodes) return;

        // Runs at HEAD, so the rest of onAdd sees the rewritten text. Only the matched prefix
        // changes and $1 keeps the captured group. For example, if the pattern captures the code
        // after &, "&ahi" becomes "§ahi".
        this.field_2471.method_1852(this.field_2471.method_1882().replaceAll(ModuleConfig.AMPERSAND_COLOR_PATTERN, "§$1"));
    }

    /**
     * ordinal = 0 wraps only the first setValue call inside init; later calls are left alone.
     */
    @WrapOperation(method = "init", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/EditBox;setValue(Ljava/lang/String;)V", ordinal = 0))
    public void wrapSetValue(class_342 instance, String string, Operation<Void> original) {
        if (!colorHandle.get().getSettings().colorCodes) {
            original.call(instance, string);
            return;
        }

        // This is the inverse of the onAdd rewrite, so text shown here with & codes goes back to §
        // codes when onAdd runs.
        original.call(instance, string.replaceAll(ModuleConfig.SECTION_COLOR_PATTERN, "&$1"));
    }

}
