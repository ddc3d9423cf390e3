/*
 * Replaces item entity drawing in class_916 with ItemRenderModule's renderer when that module is
 * enabled. The injected check reads the entity and partial ticks that the render state carries
 * through RenderContextAccessor, then cancels the normal body. It hands these to the module,
 * together with the item renderer from class_310 and this renderer's shadowed field_4725, and
 * finally still runs the parent class_897 render.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemRenderModule;
import net.selvotro.feather.RenderContextAccessor;
import net.selvotro.feather.Services;
import net.selvotro.feather.ServiceHandle;
import net.minecraft.class_10039;
import net.minecraft.class_1542;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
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
    private static final ServiceHandle<ItemRenderModule> itemRenderHandle = Services.get(ItemRenderModule.class);

    @Shadow
    @Final
    private class_5819 field_4725;

    protected ItemEntityRendererMixin(class_5617.class_5618 context) {
        super(context);
    }

    @Inject(method = "render(Lnet/minecraft/client/renderer/entity/state/ItemEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("HEAD"), cancellable = true)
    private void cancelItemEntityRender(class_10039 state, class_4587 matrix, class_4597 vertexConsumer, int light,
            CallbackInfo ci) {
        ItemRenderModule module = itemRenderHandle.get();
        if (!module.isEnabled())
            return;

        // The render state must implement RenderContextAccessor; otherwise this cast throws
        // ClassCastException.
        RenderContextAccessor accessor = (RenderContextAccessor) state;
        float partialTicks = accessor.feather$getPartialTicks();

        // Only class_1542 entities are taken over; for any other entity, or null, the method
        // returns without cancelling and the normal render runs.
        if (accessor.feather$getEntity() instanceof class_1542 entity) {
            ci.cancel();
            module.getRenderer().render(entity, partialTicks, matrix, vertexConsumer, light, class_310.method_1551().method_1480(),
                    this.field_4725);
            // Calls the parent render directly, since the class_916 body itself has been
            // cancelled.
            super.method_3936(state, matrix, vertexConsumer, light);
        }
    }
}
