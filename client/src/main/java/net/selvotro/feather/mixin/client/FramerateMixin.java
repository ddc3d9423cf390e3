/*
 * Changes the integer returned by method_61937 on class_9919. The literal 60 inside that method is
 * read as 120, and the core module's limit, when set, replaces whatever the method returns.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.CoreModule;
import net.minecraft.class_9919;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_9919.class)
public class FramerateMixin {

    @Unique
    private static final ValueHolder<CoreModule> coreService = ModuleRegistry2.lazy(CoreModule.class);

    @ModifyReturnValue(
            method = "method_61937",
            at = @At("RETURN")
    )
    private int applyFpsLimit(int original) {
        CoreModule core = coreService.getValue();
        if (core == null) {
            return original;
        }

        int result = core.getFpsLimit();
        // -1 means no limit is set: a limit of 144 returns 144, while -1 keeps the original value.
        return result != -1 ? result : original;
    }

    /**
     * require = 0 lets loading continue even if no constant 60 is found in the method.
     */
    @ModifyExpressionValue(
            method = "method_61937",
            at = @At(
                value = "CONSTANT",
                args = "intValue=60"
            ),
            require = 0
    )
    private int raiseDefaultLimit(int value) {
        return 120;
    }

}
