/*
 * Lets the totem module suppress two effects played by one network handler method: a particle
 * emission call and a call that takes the item stack. Each wrapper gets the module through a
 * lazily resolved holder. When the module is missing or disabled, the wrapped call is passed
 * through unchanged with its original arguments.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.TotemModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2394;
import net.minecraft.class_634;
import net.minecraft.class_702;
import net.minecraft.class_746;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_634.class)
public class ClientPlayNetworkHandlerMixin {

    /**
     * The module is looked up when first used rather than at class load. getValue may return null,
     * and both wrappers treat null as "do nothing special".
     */
    @Unique
    private static final ValueHolder<TotemModule> totemHolder =
        ModuleRegistry2.lazy(TotemModule.class);

    @WrapOperation(method = "method_11148", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_702;method_3051(Lnet/minecraft/class_1297;Lnet/minecraft/class_2394;I)V"))
    private void cancelTotemParticles(class_702 instance, class_1297 entity, class_2394 particleOptions, int i, Operation<Void> original) {
        TotemModule totem = totemHolder.getValue();
        // config is null only when totem is null. The condition below checks totem first, so
        // config is used only when it is non-null.
        TotemModule.TotemSettings config = totem == null ? null : totem.getConfig();
        // Particles are dropped only for a class_746 entity while showOwn is false. Particles for
        // every other entity still go through.
        if (totem != null && totem.isEnabled3() && !config.showOwn && entity instanceof class_746) {
            return;
        }
        original.call(instance, entity, particleOptions, i);
    }

    @WrapOperation(method = "method_11148", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_757;method_3189(Lnet/minecraft/class_1799;)V"))
    private void cancelTotemSound(class_757 instance, class_1799 itemStack, Operation<Void> original) {
        TotemModule totem = totemHolder.getValue();
        // The call is skipped only while the module is enabled and showPopAnimation is false.
        if (totem != null && totem.isEnabled3() && !totem.getConfig().showPopAnimation) {
            return;
        }
        original.call(instance, itemStack);
    }
}
