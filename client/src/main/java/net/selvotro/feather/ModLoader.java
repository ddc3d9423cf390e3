/*
 * Reads the loaded mod list from Fabric Loader and turns it into two reports: short id-and-version
 * records, and detailed records that flag each mod as a dependency or not. A mod counts as a
 * dependency when it is nested inside another mod or its metadata marks it as a library. Only mods
 * that are not dependencies get a jar path. Every call queries the loader again.
 */
package net.selvotro.feather;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.CustomValue;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

import org.jetbrains.annotations.Nullable;

public class ModLoader {


    public static List<ModInfo> listModInfos() {
        return FabricLoader.getInstance().getAllMods().stream()
                .filter(modContainer -> {
                   Optional<ModContainer> optContainingMod = modContainer.getContainingMod();
                   if(optContainingMod.isPresent()) {
                       return !"fabric-api".equals(optContainingMod.get().getMetadata().getId());
                   } else {
                       return true;
                   }
                })
                .map(ModContainer::getMetadata)
                .map(metadata -> new ModInfo(metadata.getId(), metadata.getVersion().toString()))
                .collect(Collectors.toList());
    }

    public static Optional<ModInfo> findModInfo(String modId) {
        // Gives an empty Optional when no mod with this id is loaded.
        return FabricLoader.getInstance().getModContainer(modId)
                .map(m -> new ModInfo(m.getMetadata().getId(), m.getMetadata().getVersion().toString()));
    }

    public static List<ReportedMod> listModDetails() {
       // Unlike listModInfos, this filters nothing out; nested mods appear here and are flagged as
       // dependencies.
       return FabricLoader.getInstance().getAllMods().stream()
                .map(ModLoader::toModDetails)
                .collect(Collectors.toList());
    }

    private static ReportedMod toModDetails(ModContainer container) {
        ModMetadata metadata = container.getMetadata();
        boolean dependency = container.getContainingMod().isPresent() || isLibraryMod(metadata);

        // The origin is inspected only for non-dependencies; dependencies always get a null path.
        return new ReportedMod(
                metadata.getId(),
                metadata.getVersion().getFriendlyString(),
                metadata.getName(),
                dependency,
                dependency ? null : findJarPath(container)
        );
    }

    private static boolean isLibraryMod(ModMetadata metadata) {
        // Any single mark is enough: the builtin mod type, or the presence of either custom key
        // whatever its value.
        if(
               "builtin".equals(metadata.getType())
            || metadata.containsCustomValue("fabric-loom:generated")
            || metadata.containsCustomValue("fabric-api:module-lifecycle")
        ) {
            return true;
        }

        // Otherwise a mod is a library only if it has a modmenu object whose badges array holds
        // the string library. A missing key or a wrong type at either level means false, and
        // non-string badges are skipped.
        CustomValue modMenu = metadata.getCustomValue("modmenu");
        if(modMenu == null
                || modMenu.getType() != CustomValue.CvType.OBJECT) {
            return false;
        }

        CustomValue badges = modMenu.getAsObject().get("badges");

        if(badges == null || badges.getType() != CustomValue.CvType.ARRAY) {
            return false;
        }

        for(CustomValue badge : badges.getAsArray()) {
            if(
                    badge.getType() == CustomValue.CvType.STRING
                 && "library".equals(badge.getAsString())
            ) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static Path findJarPath(ModContainer container) {
        ModOrigin origin = container.getOrigin();
        // Only a PATH origin with exactly one path can yield a jar; any other kind, or several
        // paths, gives null.
        if(origin.getKind() != ModOrigin.Kind.PATH || origin.getPaths().size() != 1) {
            return null;
        }

        return validJarPath(origin.getPaths().get(0));
    }

    @Nullable
    private static Path validJarPath(Path originPath) {
        // The path must be an existing regular file whose name ends in the exact suffix .jar. A
        // directory origin therefore gives null.
        return Files.isRegularFile(originPath) && originPath.getFileName().toString().endsWith(".jar") ? originPath : null;
    }
}
