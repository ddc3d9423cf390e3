/*
 * Lists every loaded mod as an id and version pair, leaving out mods nested inside fabric-api.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public class ModListProvider {

    public static List<StringPair> getModList() {
        return FabricLoader.getInstance().getAllMods().stream()
                .filter(mod -> {
                    Optional<ModContainer> fabricMod = mod.getContainingMod();

                    // A mod with no containing mod is kept, so fabric-api itself stays in the
                    // list. A module contained in fabric-api is dropped.
                    return !fabricMod.isPresent() ||
                            !"fabric-api".equals(fabricMod.get().getMetadata().getId());
                })
                .map(ModContainer::getMetadata)
                .map(x -> new StringPair(x.getId(), x.getVersion().toString()))
                .collect(Collectors.toList());
    }

}
