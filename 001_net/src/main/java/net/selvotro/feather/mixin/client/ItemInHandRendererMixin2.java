package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ZoomModule;
import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public class ItemInHandRendererMixin2 {

    @Unique
    private static final ValueHolder<ZoomModule> zoomHolder = ModuleRegistry2.lazy(ZoomModule.class);

    /**
     * The handler parameters mirror method_22976's arguments in order. If they drift from the
     * target signature, Mixin rejects the injector.
     */
    @Inject(method = "method_22976", at = @At("HEAD"), cancellable = true)
    private void cancelZoomRender(
        float partialTicks,
        class_4587 matrixStack,
        class_11659 submitNodeCollector,
        class_746 playerEntity,
        int combinedLight,
        CallbackInfo ci
    ) {
        ZoomModule zoom = zoomHolder.getValue();
    }


}
