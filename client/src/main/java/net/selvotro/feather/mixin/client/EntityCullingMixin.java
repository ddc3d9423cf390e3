/*
 * Passes every call to method_4071 of class_927 to NametagsModule at method start, together with
 * the callback. The module can then cancel the callback and set the returned boolean. If it does
 * neither, the original check runs.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.NametagsModule;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_1308;
import net.minecraft.class_927;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_927.class)
public class EntityCullingMixin {

    @Unique
    private static final Provider<NametagsModule> feather$nametagsModule = GuiceServices.getProvider(NametagsModule.class);

    @Inject(method = "method_4071(Lnet/minecraft/class_1308;D)Z", at = @At("HEAD"), cancellable = true)
    private void feather$onShouldRender(class_1308 entity, double distance, CallbackInfoReturnable<Boolean> ci) {
        // The distance argument is not forwarded, so the module decides from the entity alone.
        feather$nametagsModule.get().onShouldRender(entity, ci);
    }

}
