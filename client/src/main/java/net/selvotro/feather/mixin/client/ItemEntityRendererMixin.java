/*
 * Replaces how class_916 draws class_1542 entities whenever ItemPhysicModule is present and
 * enabled. At the head of method_3996 the render state is read through EntityAccess for its entity
 * and partial ticks. A DroppedItemRenderer then draws the item using the renderer's own class_5819
 * field and the client's class_10442. After that the base class_897 method_3936 is invoked with
 * the same arguments.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DroppedItemRenderer;
import net.selvotro.feather.EntityAccess;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ItemPhysicModule;
import net.minecraft.class_10039;
import net.minecraft.class_10442;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_5617;
import net.minecraft.class_5819;
import net.minecraft.class_897;
import net.minecraft.class_916;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_916.class)
public abstract class ItemEntityRendererMixin extends class_897<class_1542, class_10039> {

    @Unique
    private static final ValueHolder<ItemPhysicModule> itemPhysicHolder = ModuleRegistry2.lazy(ItemPhysicModule.class);

    /**
     * The renderer's own class_5819 instance is passed into DroppedItemRenderer, so the custom
     * drawing reuses it rather than creating another.
     */
    @Shadow @Final private class_5819 field_4725;

    protected ItemEntityRendererMixin(class_5617.class_5618 context) {
        super(context);
    }

    @Inject(method = "method_3996(Lnet/minecraft/class_10039;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At("HEAD"), cancellable = true)
    private void renderPhysicItem(class_10039 itemEntityRenderState, class_4587 pose, class_11659 submitNodeCollector, class_12075 cameraRenderState, CallbackInfo ci) {
        ItemPhysicModule itemPhysic = itemPhysicHolder.getValue();
        if(itemPhysic == null || !itemPhysic.isEnabled3()) {
            return;
        }

        class_1297 entity = ((EntityAccess) itemEntityRenderState).feather$getEntity();
        // If the state holds no class_1542, null included, the original method runs unchanged,
        // because cancel has not been called yet.
        if (!(entity instanceof class_1542 itemEntity)) return;

        ci.cancel();

        float partialTicks = ((EntityAccess) itemEntityRenderState).feather$getPartialTicks();
        // A new DroppedItemRenderer is built on each call, around whatever module instance the
        // holder returns at that moment.
        DroppedItemRenderer itemPhysicRenderer = new DroppedItemRenderer(itemPhysic);
        class_10442 itemRenderer = class_310.method_1551().method_65386();

        itemPhysicRenderer.render(itemEntity, partialTicks, pose, this.field_4725, itemEntityRenderState, itemRenderer, submitNodeCollector);

        // super.method_3936 calls class_897's version directly and bypasses any override in
        // class_916, so only the base-class part runs after the custom draw.
        super.method_3936(itemEntityRenderState, pose, submitNodeCollector, cameraRenderState);
    }
}
