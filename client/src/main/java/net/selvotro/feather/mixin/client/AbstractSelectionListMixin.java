/*
 * Guards a selection list against out-of-range item renders and empty contents, and swaps its
 * width around renderSelection. An item render in renderList is skipped when its k argument is not
 * below method_25340(). An IndexOutOfBoundsException from a render is logged rather than
 * propagated. Focus requests are ignored while method_25340() is 0. At the head of
 * renderSelection, field_22742 is saved into lastWidth and replaced by getListWidth(), and it is
 * restored at the return.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.LoggerFactory2;
import net.minecraft.class_332;
import net.minecraft.class_350;
import net.minecraft.class_362;
import net.minecraft.class_364;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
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
public abstract class AbstractSelectionListMixin extends class_362 {
    @Unique private static final Logger logger = LoggerFactory2.createAllLevelLogger("MixinAbstractSelectionList");
    @Shadow protected int field_22743;
    @Shadow protected int field_22742;
    @Shadow protected abstract int method_25340();
    @Shadow public abstract int method_25342();
    @Shadow protected abstract int method_25337(int i);
    @Shadow protected abstract void method_44397(class_332 guiGraphics, int i, int j, float f, int k, int l, int m, int n, int o);
    @Shadow @Final protected int field_22741;

    /**
     * Holds field_22742 between the head and return hooks of renderSelection; if renderSelection
     * throws, the return hook is skipped and the swapped value stays in place.
     */
    @Unique
    private int lastWidth = field_22742;

    @Redirect(
            method = "renderList",
            at = @At(
                    target = "Lnet/minecraft/class_350;method_44397(Lnet/minecraft/class_332;IIFIIIII)V",
                    value = "INVOKE"
            )
    )
    private void redirectRenderItem(class_350<?> list, class_332 guiGraphics, int i, int j, float f, int k, int l, int m, int n, int o) {

        // For example, with method_25340() returning 3, calls with k of 3 or more are dropped and
        // k = 2 is drawn.
        if (method_25340() <= k) {
            return;
        }

        try {
            method_44397(guiGraphics, i, j, f, k, l, m, n, o);
        } catch (IndexOutOfBoundsException e) {
            // The exception is logged at INFO and swallowed, so the remaining items of the list
            // still render.
            logger.log(Level.INFO,
                    "Resourcepack drag - AbstractSelectionList index out of bounds! \n" +
                            e.getLocalizedMessage()
            );
        }
    }


    @Inject(
            method = "setFocused",
            at = @At("HEAD"),
            cancellable = true
    )
    public void onSetFocused(class_364 guiEventListener, CallbackInfo ci) {
        if (method_25340() == 0)
            ci.cancel();
    }

    @Override
    public void method_25365(boolean focused) {
        // Mirrors onSetFocused: with method_25340() at 0, the parent method is not called at all.
        if (method_25340() == 0)
            return;
        super.method_25365(focused);
    }

    @Unique
    public int getListWidth() {
        return field_22742;
    }

    @ModifyVariable(
            method = "renderSelection",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 1
    )
    public int adjustSelectionX(int x) {
        return x - (field_22742 - getListWidth());
    }

    @Inject(method = "renderSelection", at = @At("HEAD"))
    public void saveWidthBeforeRender(CallbackInfo ci) {
        lastWidth = field_22742;
        field_22742 = getListWidth();
    }

    @Inject(method = "renderSelection", at = @At("RETURN"))
    public void restoreWidthAfterRender(CallbackInfo ci) {
        field_22742 = lastWidth;
    }

}
