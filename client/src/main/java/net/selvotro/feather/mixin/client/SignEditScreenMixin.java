/*
 * Rewrites formatting codes for class_524's sign editing when CoreModule's
 * translateFormattingCodes setting is on. During construction, text given to class_342's
 * method_1852 has § codes turned into & codes. feather$applyFormattingCodes does the reverse. Each
 * call reads the config again, so a change to the setting takes effect on the next call.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.CoreModule;
import net.minecraft.class_342;
import net.minecraft.class_524;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_524.class)
public class SignEditScreenMixin {

    @Unique private static final ValueHolder<CoreModule> coreService = ModuleRegistry2.lazy(CoreModule.class);

    /**
     * With translateFormattingCodes on, each match of formattingCodeAmpPattern becomes § followed
     * by its first capture group. With it off, the name is returned unchanged.
     */
    public String feather$applyFormattingCodes(String newName) {
        CoreModule core = coreService.getValue();
        if (!core.getConfig().translateFormattingCodes) {
            return newName;
        }

        // $1 stands for the first capture group. For example, a match capturing "a" from "&a"
        // gives "§a".
        return newName.replaceAll(CoreModule.formattingCodeAmpPattern, "§$1");
    }

    @WrapOperation(
            method = "<init>",
            at = @At(
                value = "INVOKE",
                target = "Lnet/minecraft/class_342;method_1852(Ljava/lang/String;)V"
            )
    )
    public void feather$showFormattingCodes(class_342 instance, String text, Operation<Void> original) {
        CoreModule core = coreService.getValue();
        if (!core.getConfig().translateFormattingCodes) {
            original.call(instance, text);
            return;
        }

        // Only method_1852 calls made inside the constructor are wrapped. For example, a match
        // capturing "a" from "§a" gives "&a".
        original.call(instance, text.replaceAll(CoreModule.formattingCodeSectionPattern, "&$1"));
    }

}
