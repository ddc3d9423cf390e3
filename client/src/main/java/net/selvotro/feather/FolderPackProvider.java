/*
 * Supplies the packs found in one folder to a consumer. Each call first passes the folder to
 * class_4239.method_47525. It then lets class_3279.method_45271 report the folder's entries. For
 * each entry it builds a class_3288 with a "file/"-prefixed id, tags it with this folder and hands
 * it to the consumer. An IOException from either step is logged, and the scan ends. The consumer
 * may then have received some packs or none.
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

public class FolderPackProvider implements class_3285 {
    private final Path folder;
    private final class_3264 packType;
    private final class_5352 packSource;

    public FolderPackProvider(Path folder, class_3264 packType, class_5352 packSource) {
        this.folder = folder;
        this.packType = packType;
        this.packSource = packSource;
    }

    private static String fileName(Path path) {
        return path.getFileName().toString();
    }

    @Override
    public void method_14453(Consumer<class_3288> consumer) {
        try {
            // This runs before the listing. If it throws IOException, no entry is listed and only
            // the warning below is logged.
            class_4239.method_47525(this.folder);
            class_3279.method_45271(this.folder, class_310.method_1551().method_52702(), (path, resources) -> {
                String name = fileName(path);
                // The id is "file/" plus the entry's file name. For example, a path ending in
                // MyPack.zip gives file/MyPack.zip, and the bare name becomes the display text.
                class_3288 pack = class_3288.method_45275(
                        new class_9224(
                                "file/" + name,
                                class_2561.method_43470(name),
                                packSource,
                                Optional.empty()
                        ),
                        resources,
                        packType,
                        new class_9225(false, class_3288.class_3289.field_14280, false)
                );

                // A null result skips the entry silently. A built pack is cast to
                // PackSourceProvider. Only IOException is caught, so a ClassCastException there
                // would escape the method.
                if (pack != null) {
                    ((PackSourceProvider) pack).setSourceFolder(folder.toFile());
                    consumer.accept(pack);
                }
            });
        } catch (IOException e) {
            Loggers.LOGGER.warn("Failed to list packs in {} {}", this.folder, e);
        }
    }
}
