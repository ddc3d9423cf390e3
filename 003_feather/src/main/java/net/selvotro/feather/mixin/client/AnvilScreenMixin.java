/*
 * Rewrites formatting codes in a rename text field while the core module's
 * translateFormattingCodes option is set. Text passed to onRename has each match of
 * ampersandFormattingRegex replaced by a section sign plus its first captured group. The text
 * given to the field's setValue during construction is converted the opposite way, to an ampersand
 * plus the group. The two hooks mirror each other, so a name shown with '&' codes goes back out
 * with '§' codes.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_342;
import net.minecraft.class_524;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_524.class)
public class AnvilScreenMixin {

    /**
     * Resolved lazily and shared by both hooks; the config flag is re-read on every call rather
     * than cached here.
     */
    @Unique
    private static final ValueHolder<CoreModule> renameFeature =
            ModuleRegistry2.lazy(CoreModule.class);

    @ModifyVariable(method = "onRename", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    public String applyColorCodes(String value) {
        CoreModule module = renameFeature.getValue();

        if (!module.getConfig().translateFormattingCodes) {
            return value;
        }

        return value.replaceAll(CoreModule.ampersandFormattingRegex, "§$1");
    }

    @WrapOperation(
            method = "<init>",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/components/EditBox;setValue(Ljava/lang/String;)V")
    )
    public void setInitialValue(class_342 editBox, String value, Operation<Void> original) {
        CoreModule module = renameFeature.getValue();

        if (!module.getConfig().translateFormattingCodes) {
            original.call(editBox, value);
            return;
        }

        original.call(editBox,
                value.replaceAll(CoreModule.sectionFormattingRegex, "&$1")
        );
    }

}
