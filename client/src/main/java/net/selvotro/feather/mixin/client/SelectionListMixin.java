/*
 * Changes class_350 list behaviour in three ways. Each item render call inside renderListItems is
 * wrapped so an IndexOutOfBoundsException is logged and that item skipped instead of propagating.
 * setFocused is cancelled while method_25340 returns 0. For the span of renderSelection,
 * field_22758 is replaced by computeRenderWidth's value and restored on return, which relies on
 * lastWidth being written at HEAD and read at RETURN of the same call.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.Loggers;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_350;
import net.minecraft.class_364;
import net.minecraft.class_9017;

import org.apache.logging.log4j.Level;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_350.class)
public abstract class SelectionListMixin extends class_9017 {
    @Shadow
    @Final
    protected int field_62109;

    public SelectionListMixin(int i, int j, int k, int l, class_2561 component) {
        super(i, j, k, l, component);
    }

    @Shadow
    protected abstract int method_25340();

    @Shadow
    protected abstract void method_44397(class_332 guiGraphics, int i, int j, float f, class_350.class_351 entry);

    @Shadow
    public abstract int method_25342();

    @Shadow
    public abstract int method_25337(int ignored);

    /**
     * Holds field_22758 as it was before renderSelection so the RETURN hook can restore it.
     */
    @Unique
    private int lastWidth = this.field_22758;

    @WrapOperation(
        method ="renderListItems",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_350;method_44397(Lnet/minecraft/class_332;IIFLnet/minecraft/class_350$class_351;)V"
        )
    )
    private void wrapRenderItem(class_350<?> instance, class_332 context, int i, int j, float f, class_350.class_351 entry, Operation<Void> original) {
        try {
            // The wrapped call gets the arguments unchanged; only IndexOutOfBoundsException is
            // caught, and any other exception still propagates.
            original.call(instance, context, i, j, f, entry);
        } catch (IndexOutOfBoundsException e) {
            Loggers.LOGGER.log(Level.INFO, "Resourcepack drag - AbstractSelectionList index out of bounds! \n" + e.getLocalizedMessage());
        }
    }

    @Inject(method = "setFocused(Lnet/minecraft/client/gui/components/events/GuiEventListener;)V", at = @At("HEAD"), cancellable = true)
    public void cancelFocusWhenEmpty(class_364 guiEventListener, CallbackInfo ci) {
        // For example, with method_25340() returning 0, setFocused(listener) does nothing at all.
        if (this.method_25340() == 0) ci.cancel();
    }

    @Inject(method = "renderSelection", at = @At("HEAD"))
    public void applyLastWidthBeforeRender(CallbackInfo ci) {
        this.lastWidth = this.field_22758;
        // computeRenderWidth returns field_22758 itself, so the value written here equals the one
        // saved and renderSelection sees the same width.
        this.field_22758 = this.computeRenderWidth();
    }

    @Inject(method = "renderSelection", at = @At("RETURN"))
    public void restoreWidthAfterRender(CallbackInfo ci) {
        this.field_22758 = this.lastWidth;
    }

    /**
     * The single point that decides the width renderSelection sees; whatever it returns is in
     * effect only until renderSelection returns.
     */
    @Unique
    public int computeRenderWidth() {
        return this.field_22758;
    }
}
