/*
 * Lists the packs found in one folder. For each entry the scan reports, it builds a profile whose
 * id is "file/" plus the entry's file name, with that name as display text and the configured
 * source and type. It records the scanned folder on the profile and passes the profile to the
 * consumer. Scan errors are logged, not thrown.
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

public class NestedFolderRepository implements class_3285 {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("NestedFolderRepository");

    /**
     * Set once in the constructor and read on every scan, so one instance always lists the same
     * folder with the same type and source.
     */
    private final Path path;
    private final class_3264 packType;
    private final class_5352 packSource;

    public NestedFolderRepository(Path path, class_3264 packType, class_5352 packSource) {
        this.path = path;
        this.packType = packType;
        this.packSource = packSource;
    }

    /**
     * Only the last path component is kept, so a pack at a/b/pack.zip gets the id file/pack.zip.
     */
    private static String fileName(Path path) {
        return path.getFileName().toString();
    }

    @Override
    public void method_14453(Consumer<class_3288> infoConsumer) {
        try {
            // Runs before the scan. If it throws an IOException, the catch below takes it and no
            // pack is listed.
            class_4239.method_47525(this.path);
            // Inside the lambda, path is each pack found; this.path remains the folder being
            // scanned.
            class_3279.method_45271(this.path, class_310.method_1551().method_52702(), (path, resourcesSupplier) -> {
                String string = fileName(path);
                class_3288 resourcePackProfile = class_3288.method_45275(
                        new class_9224("file/" + string, class_2561.method_43470(string), this.packSource, Optional.empty()),
                        resourcesSupplier,
                        this.packType,
                        new class_9225(false, class_3288.class_3289.field_14280, false)
                );
                // Entries for which no profile is built are skipped silently.
                if (resourcePackProfile != null) {
                    ((ResourcePackSource) resourcePackProfile).setSourceFolder(this.path.toFile());
                    // The source folder is set before the profile is handed on, so the consumer
                    // already sees it.
                    infoConsumer.accept(resourcePackProfile);
                }
            });
        } catch (IOException e) {
            // The failure is only logged. Packs already passed to infoConsumer stay, and the
            // remaining ones are not listed.
            LOGGER.warn("Failed to list packs in {} {}", this.path, e);
        }
    }
}
