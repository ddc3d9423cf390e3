// Stand-in for the Fabric loader's net.fabricmc.loader.api.metadata.ModOrigin: where a mod was loaded from.
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

public final class ModOrigin {
    public enum Kind {
        PATH,
        NESTED,
        UNKNOWN
    }

    private final Kind kind;
    private final List<Path> paths;

    public ModOrigin(Kind kind, List<Path> paths) {
        this.kind = kind;
        this.paths = List.copyOf(paths);
    }

    public Kind getKind() {
        return this.kind;
    }

    /** The paths the mod came from; empty unless the kind is PATH. */
    public List<Path> getPaths() {
        return this.paths;
    }
}
