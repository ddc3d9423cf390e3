/*
 * After the target renderer's render finishes, draws a text label above a class_1541 entity while
 * FuseTextProvider is enabled. The entity and the partial ticks come from the render state through
 * RenderContextAccessor, and the text and colour come from the provider. The label is drawn twice
 * at the same spot, once with a background colour and once with a background of 0, between
 * method_22903 and method_22909 on the pose stack.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FuseTextProvider;
import net.selvotro.feather.RenderContextAccessor;
import net.selvotro.feather.ServiceHandle;
import net.selvotro.feather.Services;
import net.selvotro.feather.Text;
import net.minecraft.class_10075;
import net.minecraft.class_1541;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5250;
import net.minecraft.class_5617;
import net.minecraft.class_897;
import net.minecraft.class_956;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_956.class)
public abstract class TntRendererMixin extends class_897<class_1541, class_10075> {

    @Unique
    private static final ServiceHandle<FuseTextProvider> fuseTextProvider = Services.handle(FuseTextProvider.class);

    protected TntRendererMixin(class_5617.class_5618 context) {
        super(context);
    }

    @Inject(
            method = "render(Lnet/minecraft/client/renderer/entity/state/TntRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("TAIL")
    )
    private void renderFuseTimer(class_10075 renderState, class_4587 poseStack, class_4597 bufferSource, int packedLight, CallbackInfo info) {
        FuseTextProvider provider = fuseTextProvider.get();
        if (!provider.isEnabled()) return;

        // Any other entity returns before anything is drawn.
        if (!(((RenderContextAccessor) renderState).feather$getEntity() instanceof class_1541)) return;
        class_1541 tnt = (class_1541) ((RenderContextAccessor) renderState).feather$getEntity();
        float partialTicks = ((RenderContextAccessor) renderState).feather$getPartialTicks();

        // The value from method_23168 is compared with 64.0 * 64.0 = 4096, and the label is
        // skipped above that.
        if (this.field_4676.method_23168(tnt) > 64.0 * 64.0) return;

        class_5250 text = Text.toComponent(provider.getText(tnt, partialTicks));
        int color = provider.getColor(tnt);

        poseStack.method_22903();
        // Raises the label by the entity's method_17682 value plus 0.5, e.g. 0.98 + 0.5 = 1.48.
        poseStack.method_46416(0, tnt.method_17682() + 0.5F, 0);
        poseStack.method_22907(this.field_4676.method_24197());
        // Uses 0.025 on each axis, with y negated.
        poseStack.method_22905(0.025F, -0.025F, 0.025F);

        Matrix4f matrix4f = poseStack.method_23760().method_23761();

        // The float from method_19343(0.25F) is multiplied by 255 and truncated, then shifted into
        // the top byte, e.g. 0.25 gives 63 << 24.
        int backgroundColor = (int) (class_310.method_1551().field_1690.method_19343(0.25F) * 255) << 24;
        class_327 font = this.method_3932();
        // Half the width, negated, centres the text on x = 0. The integer division happens before
        // the float conversion, so a width of 40 gives -20 and 41 also gives -20.
        float xOffset = -font.method_27525(text) / 2;

        // The first pass uses field_33994 with the background colour; the second uses field_33993
        // with background 0, at the same position and light.
        font.method_27522(text, xOffset, 0, color, false, matrix4f, bufferSource, class_327.class_6415.field_33994, backgroundColor, packedLight);
        font.method_27522(text, xOffset, 0, color, false, matrix4f, bufferSource, class_327.class_6415.field_33993, 0, packedLight);

        // Pairs with method_22903 above, so the caller's pose stack is left as it was.
        poseStack.method_22909();
    }

}
