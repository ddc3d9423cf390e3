/*
 * Works out the transform a stack would be drawn with. It fills a fresh class_10444 state through
 * the client's method_65386().method_65598, then reads the first layer's item transform through
 * accessor interfaces. The state is used only inside this call.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemRenderAccess;
import net.selvotro.feather.ItemTransformAccess;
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
public class ItemRendererTransformMixin implements ItemTransformAccess {

    @Override
    @Nullable
    public class_804 feather$getTransform(class_1799 itemStack,
                                          class_811 displayContext,
                                          @Nullable class_1937 level,
                                          @Nullable class_1309 entity,
                                          int seed) {
        class_10444 state = new class_10444();
        // The entity is passed only when it is a class_11566, otherwise null. The seed is the
        // given one.
        class_310.method_1551().method_65386().method_65598(
                state,
                itemStack,
                displayContext,
                level,
                entity instanceof class_11566 ? entity : null,
                seed
        );

        // Layers come from the ItemRenderAccess accessor. An empty array returns null, and when
        // there are several layers only index 0 is read.
        class_10444.class_10446[] layers = ((ItemRenderAccess) (Object) state).feather$layers();

        if (layers.length == 0) {
            return null;
        }

        return ((ItemRenderAccess.ItemTransformAccess) (Object) layers[0]).feather$getItemTransform();
    }

}
