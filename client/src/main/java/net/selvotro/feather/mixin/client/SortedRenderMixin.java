/*
 * Swaps the comparator that method_71290 of class_11228 passes to method_71062 for
 * RenderCommandComparator.INSTANCE, but only when it is class_11228.field_59912.
 */
package net.selvotro.feather.mixin.client;

import java.util.Comparator;

import net.selvotro.feather.RenderCommandComparator;
import net.minecraft.class_11228;
import net.minecraft.class_11244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_11228.class)
public abstract class SortedRenderMixin {

    /**
     * With require = 0, a missing target call leaves the mixin applied without error, and the
     * comparator is then never replaced.
     */
    @ModifyArg(method = "method_71290", require = 0, at = @At(value = "INVOKE", target = "Lnet/minecraft/class_11246;method_71062(Ljava/util/Comparator;)V"))
    private Comparator<class_11244> feather$replaceComparator(Comparator<class_11244> comparator) {
        // The check is by identity, so an equal but distinct comparator is left untouched.
        if (comparator != class_11228.field_59912) {
            // Only the vanilla comparator is replaced; any other one is kept
            return comparator;
        }

        return RenderCommandComparator.INSTANCE;
    }
}
