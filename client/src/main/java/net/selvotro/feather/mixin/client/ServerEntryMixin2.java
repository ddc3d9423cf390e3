/*
 * Adds country-flag rendering and click handling to class_4267.class_4270 entries, and records
 * each entry's address. Construction passes the address field_3761 to
 * ServerListManager.addRecentIp. Rendering draws the flag through CountryFlagRenderer at HEAD,
 * then shifts the first name-drawing call right by the flag offset. Mouse clicks go to
 * handleFlagClick, which may set the click result.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.CountryFlagRenderer;
import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.ModuleId;
import net.selvotro.feather.MouseHelper;
import net.selvotro.feather.ServerEntryInfoAccessor;
import net.selvotro.feather.ServerIconManager;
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

@ModuleId(id = "essential==0")
@Mixin(class_4267.class_4270.class)
public abstract class ServerEntryMixin2 extends class_350.class_351 {

    @Shadow
    @Final
    private class_642 field_19120;

    /**
     * Each constructed entry reports its address, so rebuilding the list reports the same
     * addresses again.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    public void feather$onInit(class_4267 list, class_500 multiplayer, class_642 data, CallbackInfo ci) {
        ServerListManager.getInstance().addRecentIp(data.field_3761);
    }

    /**
     * Only the first method_25303 call in method_25343 is wrapped, and its x is moved by
     * getFlagOffset for this server's address. For example, an offset of 12 moves a name from x 40
     * to 52, while later text draws stay in place.
     */
    @WrapOperation(
            method = "method_25343",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_25303(Lnet/minecraft/class_327;Ljava/lang/String;III)V",
                    ordinal = 0
            )
    )
    public void feather$offsetServerName(class_332 instance, class_327 font, String str, int posX, int posY, int color, Operation<Void> original) {
        original.call(instance, font, str, posX + CountryFlagRenderer.getFlagOffset(this.field_19120.field_3761), posY, color);
    }

    @Inject(method = "method_25343", at = @At("HEAD"))
    public void feather$renderFlag(CallbackInfo ci, @Local(argsOnly = true) class_332 guiGraphics, @Local(argsOnly = true) boolean hovered) {
        // Bounds come from method_46426, method_46427, method_25368 and method_25364. At HEAD, the
        // flag is drawn before the entry's own content, using the hover flag and whether the entry
        // info has a server key.
        int x = this.method_46426();
        int y = this.method_46427();
        int width = this.method_25368();
        int height = this.method_25364();
        CountryFlagRenderer.renderEntry(GraphicsMatrixStack.of(guiGraphics), (class_4267.class_4270)(Object)this, this.field_19120.field_3761, ((ServerEntryInfoAccessor)this).feather$getServerlistEntryInfo().hasServerKey(), x, y, width, height, hovered);
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    public void feather$onMouseClicked(CallbackInfoReturnable<Boolean> cir) {
        double mouseX = MouseHelper.getMouseX();
        double mouseY = MouseHelper.getMouseY();
        // The entry must also implement ServerEntryInfoAccessor, or this cast fails at runtime.
        ServerIconManager entryInfo = ((ServerEntryInfoAccessor)this).feather$getServerlistEntryInfo();
        // The click result changes only if handleFlagClick invokes the callback. Setting a return
        // value on this cancellable callback then stops the original click handling.
        CountryFlagRenderer.handleFlagClick(entryInfo, this.field_19120.field_3761, mouseX, mouseY, result -> feather$setClickResult(cir, result));
    }

    /**
     * The raw CallbackInfoReturnable lets a Boolean be set from the lambda without a generic cast.
     */
    private static void feather$setClickResult(CallbackInfoReturnable cir, Boolean result) {
        cir.setReturnValue(result);
    }
}
