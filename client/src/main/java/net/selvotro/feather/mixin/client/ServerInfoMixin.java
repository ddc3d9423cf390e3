/*
 * Gives each instance of the targeted nested class its own ServerIconManager, created with the
 * instance and returned as the same object on every call to feather$getServerlistEntryInfo.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ServerEntryInfoAccessor;
import net.selvotro.feather.ServerIconManager;
import net.minecraft.class_4267;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_4267.class_4270.class)
public class ServerInfoMixin implements ServerEntryInfoAccessor {
    @Unique
    private final ServerIconManager serverIconManager = new ServerIconManager();

    @Override
    public ServerIconManager feather$getServerlistEntryInfo() {
        return serverIconManager;
    }
}
