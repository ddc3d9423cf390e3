/*
 * Lists the packs of one folder and builds a pack profile for each one. Every profile is tagged
 * with this folder through PackSource, then handed to the consumer. An IOException during listing
 * is logged and stops the listing. Profiles already passed on stay delivered.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3279;
import net.minecraft.class_3285;
import net.minecraft.class_3288;
import net.minecraft.class_4239;
import net.minecraft.class_5352;
import net.minecraft.class_9224;
import net.minecraft.class_9225;

import org.apache.logging.log4j.Logger;

/**
 * Lists the packs of a single folder and remembers that folder on each pack.
 */
public class NestedFolderRepository implements class_3285 {
    private static final Logger LOGGER = DevLog.getLogger("NestedFolderRepository");
    private final Path folder;
    private final class_3264 packType;
    private final class_5352 packSource;

    public NestedFolderRepository(final Path path, final class_3264 packType, final class_5352 packSource) {
        this.folder = path;
        this.packType = packType;
        this.packSource = packSource;
    }

    private static String getFileName(final Path path) {
        return path.getFileName().toString();
    }

    @Override
    public void method_14453(final Consumer<class_3288> consumer) {
        try {
            class_4239.method_47525(this.folder);
            // The callback runs once per found path and is given an opener for that path.
            class_3279.method_45271(
                    this.folder,
                    class_310.method_1551().method_52702(),
                    (path, opener) -> {
                        String fileName = getFileName(path);
                        class_3288 profile = class_3288.method_45275(
                                new class_9224("file/" + fileName, class_2561.method_43470(fileName), this.packSource, Optional.empty()),
                                opener,
                                this.packType,
                                new class_9225(false, class_3288.class_3289.field_14280, false)
                        );
                        // Paths that yield no profile are skipped silently.
                        if (profile != null) {
                            ((PackSource) profile).setSourceFolder(this.folder.toFile());
                            consumer.accept(profile);
                        }
                    }
            );
        } catch (IOException iOException) {
            LOGGER.warn("Failed to list packs in {} {}", this.folder, iOException);
        }
    }
}
