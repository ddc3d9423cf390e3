/*
 * Rewrites colour-code prefixes in the text of edit box field_2471, in both directions, whenever
 * the Zh flag from configProvider.ya().bo() is set. During init, the first setValue call has i.Yt
 * matches turned into an ampersand plus the first captured group. At the head of onAdd, the box's
 * current text has i.Ys matches turned into the section sign plus that group, so the edited form
 * is converted back before onAdd carries on.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.bl;
import net.selvotro.feather.i;
import net.selvotro.feather.lo;
import net.minecraft.class_342;
import net.minecraft.class_422;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_422.class)
public class AddServerScreenMixin {

    @Shadow
    @Final
    private class_642 field_2469;
    @Shadow
    private class_342 field_2471;
    @Unique
    private static final bl<i> configProvider = lo.ht(i.class);

    @Inject(method = "onAdd", at = @At("HEAD"))
    public void onAddHead(CallbackInfo ci) {
        if (!configProvider.ya().bo().Zh) {
            return;
        }

        this.field_2471.method_1852(field_2471.method_1882().replaceAll(i.Ys, "\u00a7$1"));
    }

    @Redirect(
            method = "init",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/components/EditBox;setValue(Ljava/lang/String;)V",
                    ordinal = 0
            )
    )
    public void redirectSetValue(class_342 textField, String value) {
        if (!configProvider.ya().bo().Zh) {
            // With the flag off, the original value passes through unchanged, so the redirect
            // still has to make the call itself.
            textField.method_1852(value);
            return;
        }

        textField.method_1852(value.replaceAll(i.Yt, "&$1"));
    }

}
