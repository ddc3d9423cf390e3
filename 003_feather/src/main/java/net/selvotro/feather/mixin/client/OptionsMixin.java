package net.selvotro.feather.mixin.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_315.class)
public class OptionsMixin {

    @Unique
    private static final String OPTIONS_FILE = "mc_options_v2.txt";

    // Stores the options inside the feather directory, seeding it from the vanilla file on first use
    @Redirect(method = "<init>(Lnet/minecraft/client/Minecraft;Ljava/io/File;)V", at = @At(value = "NEW", target = "java/io/File", ordinal = 0))
    private File redirectOptionsFile(File root, String name) {
        File featherDirectory = new File(root, "feather");
        File newOptions = new File(featherDirectory, OPTIONS_FILE);

        // Seeding happens only while the new file is absent, so later changes to the vanilla file
        // are never copied again.
        if (!newOptions.exists()) {
            File oldOptions = new File(root, name);

            // If the directory cannot be created, the vanilla file under root is used instead.
            if (!featherDirectory.exists() && !featherDirectory.mkdirs()) return oldOptions;

            if (oldOptions.exists()) {
                try {
                    // If the copy fails, the vanilla file under root is used instead, so the old
                    // options are still read.
                    Files.copy(oldOptions.toPath(), newOptions.toPath());
                } catch (IOException e) {
                    return oldOptions;
                }
            }
        }

        return newOptions;
    }

}
