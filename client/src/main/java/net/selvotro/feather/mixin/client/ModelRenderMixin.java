/*
 * After class_591.method_62110 has processed a render state, renders the entity's emote through
 * CosmeticsHandler using this same model.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CosmeticsHandler;
import net.selvotro.feather.EntityAccess;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.PlayerAccessor;
import net.selvotro.feather.PlayerModelHolder;
import net.minecraft.class_10055;
import net.minecraft.class_1297;
import net.minecraft.class_591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin( class_591.class )
public class ModelRenderMixin
{

    @Inject( method = "method_62110(Lnet/minecraft/class_10055;)V", at = @At( "RETURN" ) )
    private void onRenderState(class_10055 renderState, CallbackInfo ci) {
        // The cast only succeeds if the class_10055 instance implements EntityAccess; otherwise it
        // throws ClassCastException.
        EntityAccess access = (EntityAccess) renderState;
        class_1297 entity = access.feather$getEntity();
        float partialTicks = access.feather$getPartialTicks();

        // Only entities implementing PlayerAccessor get an emote, and the handler is fetched from
        // GuiceServices on every such call.
        if(entity instanceof PlayerAccessor) {

            CosmeticsHandler cosmeticsHandler =
                    GuiceServices.getInstance( CosmeticsHandler.class );

            // The cast through Object is needed because the mixin class is not a class_591 at
            // compile time.
            cosmeticsHandler.renderEmote((PlayerAccessor) entity,
                    new PlayerModelHolder((class_591) (Object) this), partialTicks);

        }
    }

}
