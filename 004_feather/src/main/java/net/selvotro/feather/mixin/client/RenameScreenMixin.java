/*
 * Converts formatting codes between two notations around class_524's rename flow, with both steps
 * gated by translateFormattingCodes. In the constructor, the text given to EditBox.setValue has
 * formattingCodeSectionPattern matches turned into ampersand form. The text passed to onRename has
 * formattingCodeAmpPattern matches turned back into section-sign form.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_342;
import net.minecraft.class_524;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_524.class)
public class RenameScreenMixin {
    @Unique
    private static final Provider<CoreModule> configProvider = GuiceServices.getProvider(CoreModule.class);

    /**
     * argsOnly with ordinal 0 targets onRename's first String parameter, and the returned string
     * replaces it before the body runs.
     */
    @ModifyVariable(method = "onRename", at = @At(value = "HEAD"), argsOnly = true, ordinal = 0)
    public String modifyRenameText(String text) {
        if (!configProvider.get().getConfig().translateFormattingCodes) {
            return text;
        }
        return text.replaceAll(CoreModule.formattingCodeAmpPattern, "§$1");
    }

    @WrapOperation(method = "<init>", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/EditBox;setValue(Ljava/lang/String;)V"))
    public void wrapSetValue(class_342 editBox, String totalWidth, Operation<Void> original) {
        if (!configProvider.get().getConfig().translateFormattingCodes) {
            original.call(editBox, totalWidth);
        } else {
            original.call(editBox, totalWidth.replaceAll(CoreModule.formattingCodeSectionPattern, "&$1"));
        }
    }
}
