// Stand-in for the Fabric loader's entrypoint interface net.fabricmc.api.ClientModInitializer ("client" entrypoint).
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
