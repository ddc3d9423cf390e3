/*
 * Implements ItemTransformProvider on the item renderer by reusing its shared field_55297 state.
 * Each call updates that state for the given stack through field_55296.method_65598, then returns
 * the item transform of the first layer. It returns null when the update leaves no layers.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemLayerHolder;
import net.selvotro.feather.ItemTransformProvider;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_804;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = class_918.class)
public class ItemRendererTransformMixin implements ItemTransformProvider {

    @Shadow @Final private class_10442 field_55296;
    @Shadow @Final private class_10444 field_55297;

    @Override
    @Nullable
    public class_804 feather$getTransform(class_1799 stack, class_811 displayContext, @Nullable class_1937 level, @Nullable class_1309 entity, int seed) {
        // The last argument is entity.method_5628() when an entity is given and 0 when it is null,
        // so a null entity is accepted.
        this.field_55296.method_65598(this.field_55297, stack, displayContext, level, entity, entity != null ? entity.method_5628() : 0);
        var layers = ((ItemLayerHolder) this.field_55297).feather$layers();
        // Null signals no layer, matching the Nullable return.
        if (layers.length == 0) return null;
        var layer = layers[0];
        return ((ItemLayerHolder.ItemLayer) layer).feather$getItemTransform();
    }

}
