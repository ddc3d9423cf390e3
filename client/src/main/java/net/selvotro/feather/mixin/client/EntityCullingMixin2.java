/*
 * Hands every call of class_922.method_4055 to NametagsModule.onShouldRender before the method
 * body runs, passing the entity and the cancellable callback so the module can set the boolean
 * result.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.NametagsModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1309;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin( class_922.class )
public abstract class EntityCullingMixin2
{

    @Unique
    private static final ValueHolder<NametagsModule> nametagsHolder =
            ModuleRegistry2.lazy(NametagsModule.class);

    @Inject( method = "method_4055(Lnet/minecraft/class_1309;D)Z", at = @At("HEAD"), cancellable = true )
    private void onShouldRenderHead( class_1309 entity, double distance, CallbackInfoReturnable<Boolean> ci ) {
        // The distance argument is not forwarded, and the module is fetched through the lazy
        // holder on each call.
        nametagsHolder.getValue().onShouldRender(entity,ci);
    }

}
