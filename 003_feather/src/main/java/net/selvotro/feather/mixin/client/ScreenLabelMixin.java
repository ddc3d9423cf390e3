/*
 * Recolours the labels that the four target screens draw in renderLabels by wrapping each
 * drawString call there. When DarkModeModule is enabled and darkModeEnabled is set, the colour
 * argument is replaced by the accent's RGB value before the wrapped call proceeds.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.DarkModeModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_481;
import net.minecraft.class_490;
import net.minecraft.class_492;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = {
        class_465.class, class_490.class, class_481.class, class_492.class
})
public class ScreenLabelMixin {

    @Unique
    private static final ValueHolder<DarkModeModule> screenLabelHandle = ModuleRegistry2.lazy(DarkModeModule.class);

    @WrapOperation(method = "renderLabels", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)V"))
    public void onDrawLabel(class_332 guiGraphics, class_327 font, class_2561 seq, int x, int y, int color, boolean dropShadow, Operation<Void> original) {
        DarkModeModule module = screenLabelHandle.getValue();

        // Only the colour changes; the position, text and shadow flag pass through. original.call
        // runs in both cases, so other wrappers of the same call still see it.
        if (module.isEnabled3() && ((DarkModeModule.DarkModeSettings)module.getConfig()).darkModeEnabled)
            color = ((DarkModeModule.DarkModeSettings)module.getConfig()).darkModeAccent.getRGB();

        original.call(guiGraphics, font, seq, x, y, color, dropShadow);
    }
}
