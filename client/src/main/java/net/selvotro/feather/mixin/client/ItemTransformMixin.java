/*
 * Reports the transform an item would be drawn with, for a given stack, context, level, entity and
 * seed, without drawing it. feather$getTransform fills a new class_10444 through method_65598 and
 * reads its layers through ItemRenderAccessor. It returns the first layer's transform, or null
 * when there are none.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemRenderAccessor;
import net.selvotro.feather.ItemTransformProvider;
import net.minecraft.class_10444;
import net.minecraft.class_11566;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_804;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_918.class)
public class ItemTransformMixin implements ItemTransformProvider {

    @Override
    public @Nullable class_804 feather$getTransform(
            class_1799 stack, 
            class_811 context,
            @Nullable class_1937 level,
            @Nullable class_1309 entity,
            int seed
    ) {
        // A fresh state is built on each call and dropped afterwards, so no render state is shared
        // between calls.
        class_10444 state = new class_10444();
        
        // The entity is passed on only when it is a class_11566. The last argument is the given
        // seed.
        class_310.method_1551().method_65386().method_65598(state, stack, context, level, entity instanceof class_11566 ? entity : null, seed);
        
        ItemRenderAccessor stateAccessor = (ItemRenderAccessor) state;
        class_10444.class_10446[] layers = stateAccessor.feather$layers();

        // An empty layer array yields null, matching the @Nullable return; layers after the first
        // are ignored.
        if (layers.length == 0) {
            return null;
        }

        ItemRenderAccessor.ItemTransformAccessor layer = (ItemRenderAccessor.ItemTransformAccessor) layers[0];
        return layer.feather$getItemTransform();
    }
}
