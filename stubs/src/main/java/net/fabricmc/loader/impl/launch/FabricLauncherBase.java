// Stand-in for the Fabric loader's net.fabricmc.loader.impl.launch.FabricLauncherBase: keeps the paths it is
// asked to add to the game's class path; no class loader is rebuilt here.
package net.fabricmc.loader.impl.launch;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FabricLauncherBase {
    private static final FabricLauncherBase LAUNCHER = new FabricLauncherBase();

    private final List<Path> classPath = new CopyOnWriteArrayList<>();

    private FabricLauncherBase() {
    }

    public static FabricLauncherBase getLauncher() {
        return LAUNCHER;
    }

    public void addToClassPath(Path path, String... allowedPrefixes) {
        this.classPath.add(path);
    }
}
