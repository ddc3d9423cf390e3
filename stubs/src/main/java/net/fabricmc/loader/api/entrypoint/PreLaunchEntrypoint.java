// Stand-in for the Fabric loader's net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint ("preLaunch" entrypoint).
package net.fabricmc.loader.api.entrypoint;

@FunctionalInterface
public interface PreLaunchEntrypoint {
    void onPreLaunch();
}
