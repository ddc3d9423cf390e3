/*
 * Replaces the target's static method_22690 entirely. After firing the screenshot event, it
 * resolves a file inside the screenshots subfolder of ds. The file is queued for preview when
 * preview is enabled; otherwise the screenshot module saves it from framebuffer at once.
 */
package net.selvotro.feather.mixin.client;

import java.io.File;
import java.util.function.Consumer;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ScreenshotEvents;
import net.selvotro.feather.ScreenshotModule;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_318;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_318.class)
public abstract class ScreenshotManagerMixin {
    /**
     * Shadow stub: at runtime, calls go to the target's own method_1660, so this body does not
     * run.
     */
    @Shadow
    private static File method_1660(File dir) {
        throw new IllegalStateException();
    }

    @Overwrite
    public static void method_22690(File ds, String screenshotName, class_276 framebuffer, int scale, Consumer<class_2561> messageConsumer) {
        ScreenshotEvents.screenshotEvent.invoker().screenshot();
        File directory = new File(ds, "screenshots");
        // File.mkdir creates only the last path part and returns false without an error when the
        // folder already exists.
        directory.mkdir();

        // A null name lets method_1660 pick the file inside the directory; otherwise the given
        // name is used as is.
        File file = (screenshotName == null) ? method_1660(directory) : new File(directory, screenshotName);

        if (screenshotManager.getValue().getConfig().previewEnabled) {
            screenshotManager.getValue().queuePreview(file);
        } else {
            screenshotManager.getValue().saveScreenshot(file, framebuffer, false, true);
        }
    }

    @Unique
    private static final ValueHolder<ScreenshotModule> screenshotManager = ModuleRegistry2.lazy(ScreenshotModule.class);
}
