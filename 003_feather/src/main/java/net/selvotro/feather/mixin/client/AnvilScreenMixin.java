package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ModuleConfig;
import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.minecraft.class_342;
import net.minecraft.class_524;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Converts between & and § color codes in the anvil rename box while the module's all option is
 * set.
 */
@Mixin(class_524.class)
public class AnvilScreenMixin {

    @Unique
    private static final Provider2<ModuleConfig> renameFeature =
            ComponentRegistry2.getProvider(ModuleConfig.class);

    /**
     * Typed & codes become § before onRename sees the name. ordinal 0 targets the first String
     * parameter, and $1 keeps the code character.
     */
    @ModifyVariable(method = "onRename", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    public String applyColorCodes(String value) {
        ModuleConfig module = renameFeature.get();

        if (!module.getConfig().all) {
            return value;
        }

        return value.replaceAll(ModuleConfig.AMPERSAND_FORMAT_REGEX, "§$1");
    }

    /**
     * When the screen opens, the existing name is shown with § turned back into &, so the user
     * edits the form they type.
     */
    @WrapOperation(
            method = "<init>",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/components/EditBox;setValue(Ljava/lang/String;)V")
    )
    public void setInitialValue(class_342 editBox, String value, Operation<Void> original) {
        ModuleConfig module = renameFeature.get();

        if (!module.getConfig().all) {
            original.call(editBox, value);
            return;
        }

        original.call(editBox,
                value.replaceAll(ModuleConfig.SECTION_FORMAT_REGEX, "&$1")
        );
    }

}
