/*
 * Adds icon handling to each server list entry, keyed by field_19120.field_3761. When an entry is
 * built, ServerListManager prepares its icon. At the start of renderContent, ServerIconRenderer
 * draws the icon at the entry's bounds, and the first drawn string is shifted right by
 * getTopBarOffset. In mouseClicked, handleIconClick gets the first chance to decide the result.
 * Entry data for rendering and clicks comes from the ServerEntryInfoHolder view of the same
 * object.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.MouseHelper;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.ServerEntryInfoHolder;
import net.selvotro.feather.ServerIconRenderer;
import net.selvotro.feather.ServerListManager;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_350;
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
public abstract class ServerEntryMixin extends class_350.class_351 {

    @Shadow
    @Final
    private class_642 field_19120;

    @Inject(method = "<init>", at = @At("RETURN"))
    public void onConstructed(class_4267 serverSelectionList, class_500 joinMultiplayerScreen, class_642 serverData, CallbackInfo ci) {
        // Runs at RETURN, once the constructor has finished, so each new entry triggers
        // prepareIcon once, using the serverData argument.
        ServerListManager.getInstance().prepareIcon(serverData.field_3761);
    }

    /**
     * ordinal = 0 limits the shift to the first drawString call in renderContent; other strings
     * keep their x.
     */
    @WrapOperation(method = "renderContent", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Ljava/lang/String;III)V", ordinal = 0))
    public void wrapDrawString(class_332 guiGraphics, class_327 font, String string, int i, int j, int k, Operation<Void> original) {
        // Only x moves. For example, an offset of 10 at x 40 draws at 50, while y and the last int
        // pass through unchanged.
        original.call(guiGraphics, font, string, i + ServerIconRenderer.getTopBarOffset(field_19120.field_3761), j, k);
    }

    @Inject(method = "renderContent", at = @At("HEAD"))
    public void onRenderContent(class_332 guiGraphics, int mouseX, int mouseY, boolean bl, float tickDelta, CallbackInfo ci) {
        // Bounds are read at HEAD, so the icon uses the same position the vanilla content is about
        // to use.
        int x = method_46426();
        int y = method_46427();
        int width = method_25368();
        int height = method_25364();

        RenderMatrices.beginDraw(guiGraphics);
        // The casts through Object and to ServerEntryInfoHolder rely on this entry also
        // implementing that interface at run time. bl is passed on unchanged.
        ServerIconRenderer.renderServerIcon((class_4267.class_4270) (Object) this, this.field_19120.field_3761, ((ServerEntryInfoHolder) this).feather$getServerlistEntryInfo().getEntryData(), x, y, width, height, bl);
        RenderMatrices.popPose();
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    public void onMouseClicked(CallbackInfoReturnable<Boolean> cir) {
        double mouseX = MouseHelper.getScaledMouseX();
        double mouseY = MouseHelper.getScaledMouseY();

        // The mouse position comes from MouseHelper, not from the injected method's arguments. cir
        // is set only if handleIconClick invokes the callback; if it never does, the vanilla
        // mouseClicked runs.
        ServerIconRenderer.handleIconClick(((ServerEntryInfoHolder) this).feather$getServerlistEntryInfo(), this.field_19120.field_3761, mouseX, mouseY, clicked -> {
            cir.setReturnValue(clicked);
        });
    }
}
