package net.selvotro.feather.mixin.client;

import net.minecraft.class_32;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MinecraftServer.class)
public interface MinecraftServerAccessor {
    /**
     * The name must match the server field "storageSource" exactly; the getter is generated.
     */
    @Accessor("storageSource")
    class_32.class_5143 feather$getLevelSave();

    /**
     * Generated getter for MinecraftServer's storageSource field; read access only.
     */
    @Accessor("storageSource")
    class_32.class_5143 getStorageSource();

}
