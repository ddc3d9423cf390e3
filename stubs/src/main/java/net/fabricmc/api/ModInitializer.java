// Stand-in for the Fabric loader's entrypoint interface net.fabricmc.api.ModInitializer ("main" entrypoint).
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
