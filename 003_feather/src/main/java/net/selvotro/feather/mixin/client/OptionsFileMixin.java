/*
 * Moves the options file into a feather subfolder under the name mc_options_v2.txt, seeding it
 * once from the default file. The hook wraps the constructor's first new File. It returns the new
 * path when that file exists or was just copied. It returns the default path when the folder
 * cannot be made or copying fails.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_315.class)
public class OptionsFileMixin {

    @Unique
    private static final String OPTIONS_FILE_NAME = "mc_options_v2.txt";

    @WrapOperation(method = "<init>(Lnet/minecraft/client/Minecraft;Ljava/io/File;)V", at = @At(value = "NEW", target = "java/io/File", ordinal = 0))
    private File redirectOptionsFile(File folder, String o, Operation<File> original) {
        File featherFolder = new File(folder, "feather");
        File newFile = new File(featherFolder, OPTIONS_FILE_NAME);
        // Once the new file exists, the default file is not consulted again.
        if (newFile.exists()) {
            return newFile;
        }

        File file = original.call(folder, o);

        if (!featherFolder.exists()) {
            if (!featherFolder.mkdirs()) {
                return file;
            }
        }

        // If no default file exists either, the new path is still returned, with nothing written
        // to it here.
        if (file.exists()) {
            try {
                // The target is known not to exist here, so the copy does not clash with an
                // existing file. If copying fails, the default file is used instead.
                Files.copy(file.toPath(), newFile.toPath());
            } catch (IOException ignored) {
                return file;
            }
        }

        return newFile;
    }

}
