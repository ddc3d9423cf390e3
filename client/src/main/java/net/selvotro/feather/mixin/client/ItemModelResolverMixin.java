/*
 * Gives class_10442 a feather$getTransform method: it fills a fresh class_10444 through
 * method_65598 and returns the class_804 held by the first layer, or null when no layers were
 * produced.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemRenderAccess;
import net.selvotro.feather.ItemRendererAccess;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_10442.class)
public abstract class ItemModelResolverMixin implements ItemRendererAccess {

    @Override
    public @Nullable class_804 feather$getTransform(
        class_1799 stack, class_811 context,
        @Nullable class_1937 level,
        @Nullable class_1309 livingEntity,
        int seed
    ) {
        // A new render state per call, so nothing carries over between calls.
        class_10444 itemStackRenderState = new class_10444();

        // The cast through Object is needed because the mixin class is not declared as a
        // class_10442, so a direct cast would not compile.
        class_10442 itemModelResolver = (class_10442) (Object) this;
        // The last argument is the given seed.
        itemModelResolver.method_65598(itemStackRenderState, stack, context, level, livingEntity, seed);
        ItemRenderAccess itemStackRenderStateExt = (ItemRenderAccess) itemStackRenderState;
        class_10444.class_10446[] layers = itemStackRenderStateExt.feather$layers();
        // With zero layers, null is returned instead of indexing layers[0], which would throw
        // ArrayIndexOutOfBoundsException.
        if (layers.length == 0) return null;
        // Only the first layer's transform is used
        ItemRenderAccess.ItemTransformAccess layerExt = (ItemRenderAccess.ItemTransformAccess) layers[0];
        return layerExt.feather$getItemTransform();
    }
}
