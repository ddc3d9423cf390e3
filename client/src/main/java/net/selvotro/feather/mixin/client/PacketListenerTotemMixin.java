/*
 * Inside method_11148, just before its call to class_702.method_3051, resolves the packet's entity
 * in the client level. If that entity is a class_1657 and TotemModule's counter is enabled, it
 * increments the module's pop count under the entity's UUID.
 */
package net.selvotro.feather.mixin.client;

import java.util.UUID;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.TotemModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2663;
import net.minecraft.class_634;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public class PacketListenerTotemMixin {
    @Shadow
    private class_638 field_3699;

    @Unique
    private static final ValueHolder<TotemModule> counterHolder = ModuleRegistry2.lazy(TotemModule.class);

    /**
     * Hooking at that call rather than at HEAD means only packets whose handling reaches it are
     * counted, one increment each time.
     */
    @Inject(method = "method_11148", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_702;method_3051(Lnet/minecraft/class_1297;Lnet/minecraft/class_2394;I)V"))
    private void onEntityEvent(class_2663 packet, CallbackInfo ci) {
        // Looked up in the shadowed field_3699 level; a null or non-class_1657 result ends the
        // callback.
        class_1297 entity = packet.method_11469(field_3699);
        if (!(entity instanceof class_1657)) {
            return;
        }

        TotemModule counter = counterHolder.getValue();
        // Counting needs the module to be present, enabled and have counterEnabled on.
        if (counter == null || !counter.isEnabled3() || !counter.getConfig().counterEnabled) {
            return;
        }

        UUID uuid = entity.method_5667();
        counter.incrementPopCount(uuid);
    }
}
