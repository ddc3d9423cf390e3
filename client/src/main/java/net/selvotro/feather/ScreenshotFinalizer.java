package net.selvotro.feather;

import java.io.File;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Builds the chat message shown once a screenshot is finished: the file name (click opens it) and,
 * when the module's config enables them, a copy and an upload action that run {@link ScreenshotCommand}.
 */
final class ScreenshotFinalizer {

    private ScreenshotFinalizer() {
    }

    static class_2561 finish(File screenshotFile, ScreenshotModule.ScreenshotConfig config) {
        class_2558 open = ClickEvents.openFile(screenshotFile.getAbsolutePath());
        class_2561 name = TextUtils.literal(screenshotFile.getName())
                .method_27692(class_124.field_1073)
                .method_27694(style -> style.method_10958(open));
        class_5250 message = TextUtils.translatableArgs("screenshot.success", name);
        if (config.copyOption) {
            message.method_10852(action("[Copy]", "copy", screenshotFile));
        }
        if (config.uploadOption) {
            message.method_10852(action("[Upload]", "upload", screenshotFile));
        }
        return message;
    }

    private static class_2561 action(String label, String action, File screenshotFile) {
        class_2558 run = ClickEvents.runCommand("/wishscreenshot " + action + " " + screenshotFile.getName());
        return TextUtils.literal(" " + label)
                .method_27694(style -> style.method_10958(run));
    }
}
