package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ChatFormattingCodes;
import net.minecraft.class_124;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Makes the formatting lookups use Feather's list of formatting codes instead of values().
 */
@Mixin(class_124.class)
public abstract class ChatColorOverrideMixin {

    /**
     * Both lookups iterate ChatFormattingCodes.formattingCodes in place of values(), so that
     * array's order and contents decide what they find.
     */
    @Redirect(method = {"method_544", "method_534"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/class_124;values()[Lnet/minecraft/class_124;"))
    private static class_124[] feather$formattingValues() {
        return ChatFormattingCodes.formattingCodes;
    }

}
