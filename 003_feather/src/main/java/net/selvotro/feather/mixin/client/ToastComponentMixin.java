/*
 * At the head of each class_374 render call, runs ev() on the C instance fetched from dh.ix(),
 * placed between jT.te(graphics) and jT.Co(), before the original rendering continues.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.C;
import net.selvotro.feather.dh;
import net.selvotro.feather.jT;
import net.minecraft.class_332;
import net.minecraft.class_374;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_374.class)
public class ToastComponentMixin {

    @Inject(method = "render", at = @At("HEAD"))
    private void renderHead(class_332 graphics, CallbackInfo ci) {
        jT.te(graphics);
        ((C) dh.ix().getInstance(C.class)).ev();
        jT.Co();
    }

}
