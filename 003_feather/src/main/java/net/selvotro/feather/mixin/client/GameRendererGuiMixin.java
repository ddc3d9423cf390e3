/*
 * Replaces the GUI flush in the game renderer's render. When eH.asJ is set, it is first drawn
 * through method_25394, with the mouse position converted to scaled coordinates, and the flush
 * runs afterwards.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.eH;
import net.selvotro.feather.pv;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_757.class)
public class GameRendererGuiMixin {
    @Shadow @Final private class_310 field_4015;

    @Redirect(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;flush()V"))
    public void flushGraphics(class_332 instance) {
        if (eH.asI && eH.asJ == null) {
            instance.method_51452();
            return;
        }

        if (eH.asJ != null) {
            // Converts the raw mouse position to scaled GUI units; for example, x 960 in a
            // 1920-wide window scaled to 480 gives 240.
            var i = (int)(this.field_4015.field_1729.method_1603() * (double) this.field_4015.method_22683().method_4486() / (double) this.field_4015.method_22683().method_4480());
            var j = (int)(this.field_4015.field_1729.method_1604() * (double) this.field_4015.method_22683().method_4502() / (double) this.field_4015.method_22683().method_4507());
            // Exceptions from the draw are swallowed so that the flush below still runs.
            try {
                eH.asJ.method_25394(instance, i, j, pv.cq());
            } catch (Exception e) {
                // Ignore exception
            }
        }

        instance.method_51452();
    }
}
