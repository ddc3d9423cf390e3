/*
 * Intercepts the screen argument of class_310.method_1507 and fires ScreenEvents2 events before
 * the method uses the screen.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ScreenEvents2;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin( class_310.class )
public abstract class MinecraftScreenMixin
{

    @ModifyVariable( method = "method_1507", at = @At( "HEAD" ), argsOnly = true )
    public class_437 onSetScreen( class_437 screen ) {
        // The change event fires first on every call with the incoming value, even when it is
        // null.
        ScreenEvents2.CHANGE_SCREEN_EVENT.invoker().changeScreen( screen );
        if( screen == null ) {
            ScreenEvents2.CLOSE_SCREEN_EVENT.invoker().closeScreen();
            return null;
        }
        // Whatever the open event's invoker returns becomes the screen actually passed on, so
        // listeners can substitute a different one.
        return ScreenEvents2.OPEN_SCREEN_EVENT.invoker().openScreen( screen );
    }

}
