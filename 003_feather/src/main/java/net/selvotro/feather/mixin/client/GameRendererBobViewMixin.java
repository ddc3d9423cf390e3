/*
 * Redirects the Options.bobView() call inside renderLevel. When the GraphicsOptionsModule config
 * has minViewBobbing set, the renderer receives a fixed option holding false; otherwise it
 * receives the player's own option.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.GraphicsOptionsModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_315;
import net.minecraft.class_7172;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_757.class)
public abstract class GameRendererBobViewMixin {
    @Unique
    private static final ValueHolder<GraphicsOptionsModule> config = ModuleRegistry2.lazy(GraphicsOptionsModule.class);

    /**
     * Built once with method_42402 and a default of false, then shared by every call; the player's
     * real option is never written.
     */
    @Unique
    private static final class_7172<Boolean> disabledBobView = class_7172.method_42402("false", false);

    @Redirect(
            method = "renderLevel",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Options;bobView()Lnet/minecraft/client/OptionInstance;")
    )
    private class_7172<Boolean> redirectBobView(class_315 options) {
        // Read each time renderLevel reaches the call, so a change to minViewBobbing applies on
        // the next frame.
        if (config.getValue().getConfig().minViewBobbing) {
            return disabledBobView;
        }
        return options.method_42448();
    }
}
