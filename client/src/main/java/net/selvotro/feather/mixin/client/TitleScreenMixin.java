/*
 * After class_442's constructor finishes, clears its final boolean field_18222 when the
 * GraphicsModule config has fade switched off.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GraphicsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin( class_442.class )
public class TitleScreenMixin
{

    @Unique
    private final ValueHolder<GraphicsModule> settingsHolder =
        ModuleRegistry2.lazy( GraphicsModule.class );

    @Mutable
    @Shadow
    @Final
    private boolean field_18222;

    // Turns the title screen fade-in off when the option is disabled
    @Inject( method = "<init>(ZLnet/minecraft/class_8020;)V", at = @At( "TAIL" ) )
    private void disableFadeIfNeeded( CallbackInfo ci ) {
        GraphicsModule options = settingsHolder.getValue();
        // If the module is not yet available, or fade is true, the field keeps the value the
        // constructor gave it; this code never sets it to true.
        if( options != null && !options.getConfig().fade ) {
            field_18222 = false;
        }
    }

}
