package net.selvotro.feather.mixin.client;

import net.minecraft.class_32;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MinecraftServer.class)
public interface MinecraftServerAccessor {
    /**
     * The server's storage source, its intermediary field field_23784; the getter is generated.
     */
    @Accessor("field_23784")
    class_32.class_5143 feather$getLevelSave();

    /**
     * Generated getter for MinecraftServer's storage source (field_23784); read access only.
     */
    @Accessor("field_23784")
    class_32.class_5143 getStorageSource();

}
