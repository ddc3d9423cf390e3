// Stand-in for the Fabric API's ModResourcePack: marks a resource pack that a mod provides. The code only tests for
// it, so it declares nothing.
package net.fabricmc.fabric.api.resource;

public interface ModResourcePack {
}
