/*
 * Keeps the list widget from rendering or focusing entries it no longer has, and swaps field_22758
 * while renderSelection runs. renderListItems calls renderItem once per entry, and that call is
 * redirected so any index at or past method_25340() is skipped. An IndexOutOfBoundsException from
 * a render is logged at INFO and not rethrown. setFocused is cancelled while method_25340() is 0.
 * Around renderSelection, field_22758 is saved to lastWidth and replaced at HEAD, restored at
 * RETURN, and the second int argument is shifted by the same difference.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FeatherMod;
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
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_350.class)
public abstract class AbstractSelectionListMixin extends class_9017 {

    @Shadow
    @Final
    protected int field_22741;

    public AbstractSelectionListMixin(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    @Shadow
    protected abstract int method_25340();

    @Shadow
    protected abstract void method_44397(class_332 graphics, int mouseX, int mouseY, float partialTick, int index, int x, int y, int itemWidth, int itemHeight);

    @Shadow
    public abstract int method_25342();

    @Shadow
    protected abstract int method_25337(int i);

    @Redirect(
            method = "renderListItems",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/components/AbstractSelectionList;renderItem(Lnet/minecraft/client/gui/GuiGraphics;IIFIIIII)V"
            )
    )
    private void redirectRenderItem(class_350<?> instance, class_332 graphics, int mouseX, int mouseY, float delta, int index, int y, int x, int width, int height) {
        // The count is checked before the original call, so an index of 5 on a list reporting 5
        // entries never reaches method_44397.
        if (method_25340() <= index)
            return;
        try {
            // The arguments go on in the order they arrived, so the original parameter mapping is
            // kept even though the local names read y before x.
            method_44397(graphics, mouseX, mouseY, delta, index, y, x, width, height);
        } catch (IndexOutOfBoundsException e) {
            // Catching here keeps the exception from propagating out of renderListItems, so later
            // entries still render.
            FeatherMod.LOGGER.log(Level.INFO, "Resourcepack drag - AbstractSelectionList index out of bounds! \n" + e.getLocalizedMessage());
        }
    }

    @Inject(method = "setFocused", at = @At(value = "HEAD"), cancellable = true)
    public void cancelFocusWhenEmpty(class_364 guiEventListener, CallbackInfo info){
        // Cancelling at HEAD leaves the current focus untouched when the list is empty.
        if (method_25340() == 0)
            info.cancel();
    }

    /**
     * Carries field_22758 from the HEAD injection of renderSelection to its RETURN injection. It
     * starts with the value field_22758 has while the object is being built.
     */
    @Unique
    private int lastWidth = field_22758;

    /**
     * With ordinal 1 and argsOnly, this picks the second int parameter of renderSelection before
     * its body runs.
     */
    @ModifyVariable(
            method = "renderSelection",
            at = @At(value = "HEAD"),
            ordinal = 1,
            argsOnly = true
    )
    public int adjustSelectionOffset(int original) {
        // Shifts the argument left by however much field_22758 exceeds getListWidth(). For
        // example, 260 against 220 turns 100 into 60.
        return original - (field_22758 - getListWidth());
    }

    @Inject(method = "renderSelection", at = @At(value = "HEAD"))
    public void swapWidthForSelection(CallbackInfo ci){
        // This has to happen before the next line overwrites field_22758, or the original value is
        // lost.
        lastWidth = field_22758;
        field_22758 = getListWidth();
    }

    @Inject(method = "renderSelection", at = @At(value = "RETURN"))
    public void restoreWidthAfterSelection(CallbackInfo ci){
        // RETURN injections run only on normal returns, so an exception inside renderSelection
        // leaves the swapped value in place.
        field_22758 = lastWidth;
    }

    @Unique
    public int getListWidth(){
        return field_22758;
    }
}
