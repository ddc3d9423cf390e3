// Stand-in for the Fabric loader's net.fabricmc.loader.api.FabricLoader: answers from what the host program
// registered in it (game directory, side, loaded mods, shared objects); it loads nothing itself.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = Collections.synchronizedMap(new LinkedHashMap<>());
    private final ObjectShare objectShare = new ObjectShare();
    private volatile Path gameDir = Paths.get(".").toAbsolutePath().normalize();
    private volatile EnvType environmentType = EnvType.CLIENT;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Host side: the directory the game runs in. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** Host side: the side the game runs on. */
    public void setEnvironmentType(EnvType environmentType) {
        this.environmentType = environmentType;
    }

    /** Host side: a mod the host loaded; a later mod with the same id replaces the earlier one. */
    public void addMod(ModContainer mod) {
        this.mods.put(mod.getMetadata().getId(), mod);
    }

    public Path getGameDir() {
        return this.gameDir;
    }

    public Path getConfigDir() {
        return this.gameDir.resolve("config");
    }

    public EnvType getEnvironmentType() {
        return this.environmentType;
    }

    public boolean isModLoaded(String id) {
        return this.mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(this.mods.get(id));
    }

    public Collection<ModContainer> getAllMods() {
        synchronized (this.mods) {
            return Collections.unmodifiableList(new java.util.ArrayList<>(this.mods.values()));
        }
    }

    public ObjectShare getObjectShare() {
        return this.objectShare;
    }
}
