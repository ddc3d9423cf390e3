/*
 * Pack source that lists the packs in one folder and hands each one to the consumer as a pack
 * profile with a "file/"-prefixed id, after recording on the profile the folder it came from. An
 * IOException while listing is logged as a warning and ends the scan without being rethrown.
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

public class FolderPackFinder implements class_3285{

    private final Path folder;
    private final class_3264 packType;
    private final class_5352 packSource;

    public FolderPackFinder(Path folder, class_3264 packType, class_5352 packSource) {
        this.folder = folder;
        this.packType = packType;
        this.packSource = packSource;
    }

    private static String fileNameOf(Path path) {
        return path.getFileName().toString();
    }

    @Override
    public void method_14453(Consumer<class_3288> consumer) {
        try {
            class_4239.method_47525(this.folder);
            // For each pack path found, builds a profile whose id is "file/" plus the file name,
            // such as "file/faithful.zip", with the file name as display text and an empty
            // optional in the last slot.
            class_3279.method_45271(this.folder, class_310.method_1551().method_52702(), (packPath, packFactory) -> {
                String name = fileNameOf(packPath);
                class_3288 profile = class_3288.method_45275(
                        new class_9224("file/" + name, class_2561.method_43470(name), this.packSource, Optional.empty()),
                        packFactory,
                        this.packType,
                        new class_9225(false, class_3288.class_3289.field_14280, false)
                );
                // Null profiles are skipped; each kept profile gets this folder set as its source
                // folder through PackSourceAccessor before the consumer sees it.
                if (profile != null) {
                    ((PackSourceAccessor) profile).setSourceFolder(this.folder.toFile());
                    consumer.accept(profile);
                }

            });
        } catch (IOException e) {
            // Profiles passed to the consumer before the failure stay passed.
            Loggers.LOGGER.warn("Failed to list packs in {} {}", this.folder, e);
        }
    }
}
