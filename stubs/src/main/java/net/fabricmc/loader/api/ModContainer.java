// Stand-in for the Fabric loader's net.fabricmc.loader.api.ModContainer: one loaded mod, as the host registered it.
package net.fabricmc.loader.api;

import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public class ModContainer {
    private final ModMetadata metadata;
    private final ModOrigin origin;
    private final ModContainer containingMod;

    /** containingMod is the mod this one is nested in, or null for a top-level mod. */
    public ModContainer(ModMetadata metadata, ModOrigin origin, ModContainer containingMod) {
        this.metadata = metadata;
        this.origin = origin;
        this.containingMod = containingMod;
    }

    public ModMetadata getMetadata() {
        return this.metadata;
    }

    public ModOrigin getOrigin() {
        return this.origin;
    }

    public Optional<ModContainer> getContainingMod() {
        return Optional.ofNullable(this.containingMod);
    }
}
