/*
 * Turns a native UI load failure into a toast. The failure cause picks a key suffix and an English
 * line, and the toast is created through the executor from class_310.method_1551().
 */
package net.selvotro.feather;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

final class NativeUiFailureNotifier {
    private NativeUiFailureNotifier() {
    }

    static void notifyFailure(NativeLoadError failure) {
        String key;
        String line;
        if (failure.getCause() == NativeLoadError.FailureCause.APP_CONTROL) {
            key = "blocked";
            line = "Windows blocked part of Wish, so menus are in basic mode.";
        } else if (failure.getCause() == NativeLoadError.FailureCause.FILE_IN_USE) {
            key = "inUse";
            line = "Restart the game to load the full Wish menus.";
        } else if (failure.getCause() == NativeLoadError.FailureCause.MISSING_DEPENDENCIES && NativeLoadError.isWindowsBelow10()) {
            key = "oldWindows";
            line = "Wish's menus need Windows 10 or newer.";
        } else {
            key = "failed";
            line = "Wish's menus didn't load, so they are in basic mode.";
        }

        // The key is built as a prefix plus the suffix, so FILE_IN_USE gives wish.nativeUi.inUse.
        class_2561 text = class_2561.method_48321("wish.nativeUi." + key, line);
        class_310.method_1551().execute(
                () -> class_370.method_1990(
                        MinecraftHelper.getToastManager(),
                        class_370.class_9037.field_47588,
                        text,
                        (class_2561)null
                )
        );
    }
}
