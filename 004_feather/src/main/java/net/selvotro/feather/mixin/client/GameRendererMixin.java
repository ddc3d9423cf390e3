/*
 * Lets GraphicsOptionsModule turn off view bobbing by substituting the option object that
 * renderLevel reads its bobView setting from.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ElementSupplier;
import net.selvotro.feather.ElementRegistry;
import net.selvotro.feather.GraphicsOptionsModule;
import net.minecraft.class_315;
import net.minecraft.class_7172;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_757.class)
public abstract class GameRendererMixin {
    @Unique
    private static final ElementSupplier<GraphicsOptionsModule> featureProvider =
            ElementRegistry.lazyOf(GraphicsOptionsModule.class);

    /**
     * Built once by class_7172.method_42402 with "false" and false, and shared by every frame on
     * which bobbing is disabled.
     */
    @Unique
    private static final class_7172<Boolean> falseOption = class_7172.method_42402("false", false);

    /**
     * Redirect method to obtain the value of the bobView option in the class_315 class.
     *
     * @param options the class_315 instance.
     * @return the class_7172<Boolean> instance.
     */
    @Redirect(method = "renderLevel", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/Options;bobView()Lnet/minecraft/client/OptionInstance;"))
    private class_7172<Boolean> redirectBobView(class_315 options) {
        // The setting is read on each renderLevel call, so a change to disableViewBobbing applies
        // from the next frame. When the setting is off, the player's own option from method_42448
        // is returned.
        if (featureProvider.get().getSettings().disableViewBobbing) {
            return falseOption;
        }

        return options.method_42448();
    }
}
