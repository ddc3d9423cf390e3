/*
 * Points class_315's options file at feather/mc_options_v2.txt, placed inside the directory passed
 * to its first File construction, and fills it from the vanilla file on first use. When the
 * feather file is missing, the wrapped constructor call still runs. Its File is returned instead
 * if the feather directory cannot be created or the copy fails.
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

    @WrapOperation(
            method = "<init>",

            at = @At(
                    value = "NEW",
                    target = "Ljava/io/File;",
                    ordinal = 0
            )
    )
    private File redirectOptionsFile(File minecraftDirectory, String optionsFile, Operation<File> original) {
        final File featherDirectory = new File(minecraftDirectory, "feather");
        final File featherOptionsFile = new File(featherDirectory, OPTIONS_FILE_NAME);

        // When the feather file already exists, the vanilla File is never built and nothing is
        // copied.
        if (!featherOptionsFile.exists()) {
            final File vanillaOptionsFile = original.call(minecraftDirectory, optionsFile);

            if (!featherDirectory.exists() && !featherDirectory.mkdirs()) {
                return vanillaOptionsFile;
            }

            if (vanillaOptionsFile.exists()) {
                try {
                    // No REPLACE_EXISTING is needed because the target was just checked to be
                    // absent. If the copy fails, the vanilla file is used instead.
                    Files.copy(vanillaOptionsFile.toPath(), featherOptionsFile.toPath());
                } catch (IOException ignored) {
                    return vanillaOptionsFile;
                }
            }

            // Also reached when no vanilla file exists; the feather path is returned even though
            // that file does not exist yet.
            return featherOptionsFile;
        }

        return featherOptionsFile;
    }

}
