/*
 * Routes mouse input in class_312 through the ClickListener and MoveListener events before the
 * game acts on it. Presses and releases inside method_1601 are wrapped at the point where the
 * current class_437 receives them. Each wrapper builds a MouseClickInfo from the button code and
 * comp_4797, and a true result from the click invoker keeps the screen from seeing the event.
 * Cursor movement is checked at the head of method_1600.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.ClickListener;
import net.selvotro.feather.KeyAction;
import net.selvotro.feather.MouseButton;
import net.selvotro.feather.MouseClickInfo;
import net.selvotro.feather.MoveListener;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin( class_312.class )
public class MouseHandlerMixin4
{

    @WrapOperation(
        method = "method_1601",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_437;method_25402(Lnet/minecraft/class_11909;Z)Z"
        )
    )
    private boolean onMousePress(
        class_437 instance,
        class_11909 mouseButtonEvent,
        boolean doubleClick,
        Operation<Boolean> original,
        @Local( argsOnly = true ) class_11910 mouseButtonInfo,
        @Local( argsOnly = true ) int action
    )
    {

        // The press path converts both the button code and the raw action int with their fromGlfw
        // helpers, so the action reflects what the caller passed into method_1601.
        MouseClickInfo clickInfo = new MouseClickInfo(
            MouseButton.fromGlfw( mouseButtonInfo.comp_4801() ),
            KeyAction.fromGlfw( action ),
            mouseButtonInfo.comp_4797()
        );

        boolean cancel = ClickListener.EVENT.invoker().click( clickInfo );

        // Returning true without calling original reports the click as handled to the caller,
        // although the screen's method never ran.
        if( cancel )
            return true;
        else
            return original.call( instance, mouseButtonEvent, doubleClick );
    }

    /**
     * Setting require to 0 lets this wrap match nothing without failing the whole mixin.
     */
    @WrapOperation(
        method = "method_1601",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_437;method_25406(Lnet/minecraft/class_11909;)Z"
        ),
        require = 0
    )
    private boolean onMouseRelease(
        class_437 instance,
        class_11909 mouseButtonEvent,
        Operation<Boolean> original,
        @Local( argsOnly = true ) class_11910 mouseButtonInfo
    )
    {
        // The release path always reports KeyAction.RELEASE instead of reading the action
        // argument.
        MouseClickInfo clickInfo = new MouseClickInfo(
            MouseButton.fromGlfw( mouseButtonInfo.comp_4801() ),
            KeyAction.RELEASE,
            mouseButtonInfo.comp_4797()
        );

        if( ClickListener.EVENT.invoker().click( clickInfo ) ) {
            return true;
        } else {
            return original.call( instance, mouseButtonEvent );
        }
    }

    @Inject( method = "method_1600", at = @At( "HEAD" ), cancellable = true )
    private void onCursorPos(
        long windowHandle,
        double posX,
        double posY,
        CallbackInfo ci
    ) {
        // Only handle movement on the game's own window
        if( windowHandle != class_310.method_1551().method_22683().method_4490() ) {
            return;
        }
        // The coordinates are narrowed from double to float, and cancelling skips the rest of
        // method_1600, so the game does not process that movement.
        boolean cancel = MoveListener.moveEvent.invoker().move( (float) posX, (float) posY );
        if( cancel )
            ci.cancel();
    }

}
