/*
 * Supplies extra resource packs named in a flag string. The constructor parses
 * WishFlags.getExtraResourcePacks() once into an ordered name-to-path map. Each call to
 * method_14453 builds one pack per entry with the id "dawn/" plus the name and hands it to the
 * consumer; an entry that fails is logged and skipped.
 */
package net.selvotro.feather;

import com.google.common.base.Preconditions;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_3264;
import net.minecraft.class_3279;
import net.minecraft.class_3285;
import net.minecraft.class_3288;
import net.minecraft.class_5352;
import net.minecraft.class_8580;
import net.minecraft.class_9224;
import net.minecraft.class_9225;

import org.apache.logging.log4j.Logger;

public class ExtraPacksSource implements class_3285 {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ExtraPacksSource");

    /**
     * LinkedHashMap keeps the packs in flag order. A repeated name keeps its first position but
     * takes the later path.
     */
    private final Map<String, Path> packs = new LinkedHashMap<>();

    public ExtraPacksSource() {
        parseExtraPacks();
    }

    private void parseExtraPacks() {
        String args = WishFlags.getExtraResourcePacks();

        // An empty flag string means there are no extra packs.
        if (args.isEmpty()) {
            return;
        }

        // Names and paths alternate, split on File.pathSeparator. Example with ":" as the
        // separator: "a:/p/a:b:/p/b" gives {a=/p/a, b=/p/b}. An odd count throws
        // IllegalArgumentException from the constructor.
        String[] split = args.split(File.pathSeparator);
        Preconditions.checkArgument(split.length % 2 == 0, "Extra resource pack must be in the format of {name1}{File.pathSeparator}{path1}{File.pathSeparator}{name2}...");

        for (int i = 0; i < split.length; i += 2) {
            String name = split[i];
            Path path = Paths.get(split[i + 1]);
            packs.put(name, path);
        }
    }

    @Override
    public void method_14453(Consumer<class_3288> result) {
        // The predicate accepts every path, so the detector filters no entry by path.
        class_3279.class_8620 detector = new class_3279.class_8620(new class_8580(path -> true));

        packs.forEach((name, path) -> {
            String id = "dawn/" + name;
            try {
                class_3288.class_7680 supplier = detector.method_52441(path, new ArrayList<>());
                // A path with no pack becomes a NullPointerException that the catch below logs, so
                // the remaining packs still load.
                Objects.requireNonNull(supplier, "No pack at " + path);
                class_9224 info = new class_9224(id, class_2561.method_43470(name), class_5352.field_25348, Optional.empty());
                result.accept(class_3288.method_45275(info, supplier, class_3264.field_14188, new class_9225(true, class_3288.class_3289.field_14280, true)));
            } catch (Exception e) {
                LOGGER.error("Error when loading extra resource packs", e);
            }
        });
    }
}
