/*
 * Cancels method_22690 at its head, so its own body never runs and saving goes through the
 * screenshot module instead. The saver fires the screenshot event and picks a target file inside a
 * screenshots folder under the parent. It then either hands that file to the module for a later
 * custom-resolution capture or captures the given render target right away.
 */
package net.selvotro.feather.mixin.client;

import java.io.File;
import java.util.function.Consumer;

import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ScreenshotEvents;
import net.selvotro.feather.ScreenshotModule;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_318;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_318.class)
public abstract class ScreenshotMixin {

    @Unique private static final ValueHolder<ScreenshotModule> screenshotModule = ModuleRegistry2.lazy(ScreenshotModule.class);

    /**
     * Mixin binds this stub to the target class's method, so the exception is never reached once
     * the mixin is applied.
     */
    @Shadow
    private static File method_1660(File file) {
        throw new IllegalStateException();
    }

    @Inject(method = "method_22690(Ljava/io/File;Ljava/lang/String;Lnet/minecraft/class_276;ILjava/util/function/Consumer;)V",
            at = @At("HEAD"), cancellable = true)
    private static void feather$takeScreenshot(File parentFile, String fileName, class_276 renderTarget,
            int downscaleFactor, Consumer<class_2561> consumer, CallbackInfo ci) {
        feather$saveScreenshot(parentFile, fileName, renderTarget);
        ci.cancel();
    }

    @Unique
    private static void feather$saveScreenshot(File parentFile, String fileName, class_276 renderTarget) {
        ScreenshotEvents.screenshotEvent.invoker().screenshot();

        File directory = new File(parentFile, "screenshots");
        // mkdir creates only this one folder, and its ignored result makes an already existing
        // folder harmless.
        directory.mkdir();

        File targetFile;

        if (fileName == null) {
            // With no name given, the shadowed method chooses the file inside the folder.
            targetFile = method_1660(directory);
        } else {
            targetFile = new File(directory, fileName);
        }

        if (screenshotModule.getValue().isCustomResolution()) {
            screenshotModule.getValue().setPendingTarget(targetFile);
        } else {
            screenshotModule.getValue().captureFrame(targetFile, renderTarget, false, true, true);
        }

    }

}
