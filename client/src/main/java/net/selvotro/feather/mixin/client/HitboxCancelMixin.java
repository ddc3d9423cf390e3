/*
 * Skips class_12155.method_23109 entirely by cancelling at its head whenever the HitboxModule is
 * enabled, so none of the original body runs.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.HitboxModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_12155;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_12155.class)
public abstract class HitboxCancelMixin
{
    @Unique
    private static final ValueHolder<HitboxModule> hitboxHolder =
        ModuleRegistry2.lazy( HitboxModule.class );

    @Inject( method = "method_23109", at = @At( "HEAD" ), cancellable = true )
    private void cancelHitboxRender( CallbackInfo ci ) {
        HitboxModule hitbox = hitboxHolder.getValue();
        // The null check lets the original method run while the lazy holder has no module yet, and
        // a disabled module leaves it running too.
        if( hitbox != null && hitbox.isEnabled3() ) {
            ci.cancel();
        }
    }

}
