/*
 * Applies one text-color wrapper to four screen classes. Each call that method_2388 makes to the
 * text-drawing method is intercepted. When the dark mode module is enabled and its config turns
 * dark mode on, the color argument is swapped for the configured accent color before the original
 * call proceeds. The module comes from a shared lazy holder that every screen reads on each draw.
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

/**
 * Replaces the color of these screens' text with the dark mode accent color when dark mode is active.
 */
@Mixin({
        class_465.class,
        class_490.class,
        class_481.class,
        class_492.class
})
public abstract class DarkModeTextColorMixin {

    // Looked up through ModuleRegistry2.lazy instead of directly; the holder is static, so all
    // four screen classes share it.
    @Unique
    private static final ValueHolder<DarkModeModule> feather$darkMode = ModuleRegistry2.lazy(DarkModeModule.class);

    @WrapOperation(method = "method_2388", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_51439(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;IIIZ)V"))
    public void feather$recolorText(class_332 instance, class_327 font, class_2561 component, int x, int y, int color, boolean shadow, Operation<Void> original) {
        DarkModeModule darkMode = feather$darkMode.getValue();
        // Both the module's enabled state and the config flag must be true; otherwise the screen's
        // own color passes through unchanged.
        if(darkMode.isEnabled3() && darkMode.getConfig().darkModeEnabled) {
            color = darkMode.getConfig().darkModeAccent.getRGB();
        }
        // Only the color may differ; the font, component, position and shadow flag are forwarded
        // as received.
        original.call(instance, font, component, x, y, color, shadow);
    }

}
