// Stand-in for the Fabric API's net.fabricmc.fabric.impl.resource.loader.ModResourcePackCreator: the pack source that
// marks resource packs provided by mods.
package net.fabricmc.fabric.impl.resource.loader;

import net.minecraft.class_5352;

public final class ModResourcePackCreator {
    public static final class_5352 RESOURCE_PACK_SOURCE = new class_5352() {
    };

    private ModResourcePackCreator() {
    }
}
