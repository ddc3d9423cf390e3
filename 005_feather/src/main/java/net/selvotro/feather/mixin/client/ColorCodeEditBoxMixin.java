/*
 * Translates formatting codes for a class_524 text field in both directions when CoreModule's
 * translateFormattingCodes is set. The initial value put into the EditBox has section-sign codes
 * rewritten to ampersand form for editing, and each rename value is rewritten back from ampersand
 * form to section signs. With the option off, text passes through untouched.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_342;
import net.minecraft.class_524;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_524.class)
public class ColorCodeEditBoxMixin {

    @Unique
    private static final LazyInstance<CoreModule> colorCodeHandle = LazyInstance.of(CoreModule.class);

    @ModifyVariable(method = "onRename", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    public String convertRenameColors(String value) {
        CoreModule code = colorCodeHandle.get();

        if (!code.getConfig().translateFormattingCodes) {
            return value;
        }

        // Replaces each match with § followed by the pattern's first captured group.
        return value.replaceAll(CoreModule.formattingCodeAmpPattern, "§$1");
    }

    @WrapOperation(method = "<init>", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/EditBox;setValue(Ljava/lang/String;)V"))
    public void convertInitialValueColors(class_342 instance, String editBox, Operation<Void> original) {
        CoreModule code = colorCodeHandle.get();

        if (!code.getConfig().translateFormattingCodes) {
            original.call(instance, editBox);

        } else {
            // The reverse of convertRenameColors: keeps the captured group and prefixes it with &.
            original.call(instance, editBox.replaceAll(CoreModule.formattingCodeSectionPattern, "&$1"));
        }
    }
}
