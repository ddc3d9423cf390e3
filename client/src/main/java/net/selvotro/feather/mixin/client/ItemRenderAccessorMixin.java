/*
 * Adds accessors to class_10444 for its layer array, its display context and a left-hand flag. It
 * also adds two per-instance slots, for an item stack and an entity, that other code sets and
 * reads. At the head of method_65604 the stored stack is copied into the shared
 * ItemRenderAccessor.itemStackCache. The nested mixin exposes the class_804 transform held by each
 * class_10446 layer. Both slot getters return null until their setter has run.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemRenderAccess;
import net.selvotro.feather.ItemRenderAccessor;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_10444.class)
public class ItemRenderAccessorMixin implements ItemRenderAccessor, ItemRenderAccess {
    /**
     * feather$layers hands out this array itself, with no copy, so changes made by callers reach
     * the live layers.
     */
    @Shadow
    private class_10444.class_10446[] field_55340;
    @Shadow
    class_811 field_55337;

    /**
     * Kept until overwritten, so an instance that is reused keeps publishing the last stack it was
     * given.
     */
    @Unique
    private class_1799 itemStack;

    /**
     * Only stored and returned here; method_65604 publishes the stack but not this entity.
     */
    @Unique
    private class_1297 entity;

    @Override
    public class_10444.class_10446[] feather$layers() {
        return field_55340;
    }

    @Override
    public class_811 feather$displayContext() {
        return field_55337;
    }

    @Override
    public boolean feather$isLeftHand() {
        // The result comes from method_67675 on the stored display context.
        return field_55337.method_67675();
    }

    @Override
    public void feather$setItemStack(class_1799 stack) {
        this.itemStack = stack;
    }

    @Override
    public @Nullable class_1799 feather$getItemStack() {
        return this.itemStack;
    }

    @Override
    public void feather$setEntity(class_1297 entity) {
        this.entity = entity;
    }

    @Override
    public @Nullable class_1297 feather$getEntity() {
        return this.entity;
    }

    /**
     * Runs at the start of every submit and publishes the stored stack, which may be null, to
     * ItemRenderAccessor.itemStackCache. feather$setItemStack must run before submit for readers
     * of the cache to see the right stack.
     */
    @Inject(method = "method_65604", at = @At("HEAD"))
    private void injectSubmit(
            class_4587 poseStack, class_11659 nodeCollector, int packedLight,
            int packedOverlay, int outlineColor, CallbackInfo ci
    ) {
        // Hand the stack being submitted to the shared holder
        ItemRenderAccessor.itemStackCache.setValue(this.itemStack);
    }

    /**
     * Nested mixin on class_10446, so each layer's class_804 can be read through either of the two
     * transform access interfaces.
     */
    @Mixin(class_10444.class_10446.class)
    abstract static class ItemLayerMixin implements ItemRenderAccessor.ItemTransformAccessor, ItemRenderAccess.ItemTransformAccess {
        @Shadow
        class_804 field_56967;

        @Override
        public class_804 feather$getItemTransform() {
            return field_56967;
        }
    }
}
