/*
 * Adds feather's cosmetic icons to each server list entry of class_4267.class_4270. Construction
 * registers the entry's field_3761 value with ServerListModule. Rendering draws the icons first
 * and shifts the first drawString right to leave room for them. Clicks are offered to
 * CosmeticIconRenderer before vanilla handling. The same field_3761 value keys the registration,
 * the reserved width and the click check.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ServerListModule;
import net.selvotro.feather.ServerEntryAccess;
import net.selvotro.feather.CosmeticIconRenderer;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.MouseHelper;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4267;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4267.class_4270.class)
public abstract class ServerEntryMixin {

    @Shadow
    @Final
    private class_642 field_19120;

    @Inject(method = "<init>", at = @At("RETURN"))
    public void onConstructed(
            class_4267 serverSelectionList,
            class_500 joinMultiplayerScreen,
            class_642 serverData,
            CallbackInfo ci
    ) {
        // At RETURN the constructor body has finished, so the entry is fully built when it is
        // registered.
        ServerListModule.getInstance().register(serverData.field_3761);
    }

    @WrapOperation(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Ljava/lang/String;III)V",
                    ordinal = 0
            )
    )
    public void wrapDrawString(
            class_332 instance,
            class_327 font,
            String text,
            int x,
            int y,
            int color,
            Operation<Void> original
    ) {
        // Only the first drawString call in render (ordinal 0) is shifted. With a reserved width
        // of 12, text at x 40 is drawn at 52, while font, y and colour pass through unchanged.
        original.call(instance, font, text, x + (CosmeticIconRenderer.getReservedWidth(this.field_19120.field_3761)), y, color);
    }

    @Inject(method = "render", at = @At("HEAD"))
    public void renderEntry(
            class_332 guiGraphics,
            int index,
            int y,
            int x,
            int entryWidth,
            int entryHeight,
            int mouseX,
            int mouseY,
            boolean hovered,
            float tickDelta,
            CallbackInfo ci
    ) {
        // Runs at HEAD, so the icons are drawn before any of the entry's own content. beginDraw
        // and popPose bracket the icon call.
        RenderMatrices.beginDraw(guiGraphics);
        CosmeticIconRenderer.renderIcons(
                (class_4267.class_4270) (Object) this,
                this.field_19120.field_3761,
                ((ServerEntryAccess)this).feather$getServerlistEntryInfo().isOnline(),
                x,
                y,
                entryWidth,
                entryHeight,
                hovered
        );
        RenderMatrices.popPose();
    }

    @Inject(
            method = "mouseClicked",
            at = @At("HEAD"),
            cancellable = true
    )
    public void onEntryClicked(
            double mouseX,
            double mouseY,
            int buttpm,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Hit testing uses MouseHelper's position, not the mouseX and mouseY arguments.
        double mx = MouseHelper.getMouseX();
        double my = MouseHelper.getMouseY();
        // checkClick receives cir::setReturnValue. If it calls that, the return value is set and
        // vanilla mouseClicked is skipped; otherwise vanilla handling proceeds.
        CosmeticIconRenderer.checkClick(
                ((ServerEntryAccess) this).feather$getServerlistEntryInfo(),
                this.field_19120.field_3761,
                mx, my,
                cir::setReturnValue
        );
    }

}
