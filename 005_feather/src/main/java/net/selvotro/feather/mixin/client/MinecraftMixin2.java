/*
 * Before doWorldLoad runs, records the world name from the incoming class_32.class_5143 and marks
 * the shared ServerConnectionInfo as a singleplayer connection.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ServerConnectionInfo;
import net.selvotro.feather.Services;
import net.selvotro.feather.ServiceHandle;
import net.minecraft.class_310;
import net.minecraft.class_32;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_310.class)
public class MinecraftMixin2 {

    @Unique
    private static final ServiceHandle<ServerConnectionInfo> worldLoadFeature = Services.getService(ServerConnectionInfo.class);

    @ModifyVariable(method = "doWorldLoad", at = @At("HEAD"), ordinal = 0, argsOnly = true)
    public class_32.class_5143 modifyWorldSettings(class_32.class_5143 worldSavePath) {
        ServerConnectionInfo connection = worldLoadFeature.get();
        connection.worldName = worldSavePath.method_27005();
        connection.type = ServerConnectionInfo.ServerConnectionType.SINGLEPLAYER;
        // The argument is returned as received. The hook only reads it and writes onto whatever
        // ServerConnectionInfo the service handle returns.
        return worldSavePath;
    }

}
