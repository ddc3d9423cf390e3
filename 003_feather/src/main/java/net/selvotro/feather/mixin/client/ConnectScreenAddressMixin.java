/*
 * Before class_412 connects, this reads the address string from field_3761 of the server data,
 * splits it into a lower-cased host and a port, and hands both to the ServerAutoLogin instance
 * from Bootstrapper's injector. The connect arguments are left untouched.
 */
package net.selvotro.feather.mixin.client;

import java.util.Locale;

import net.selvotro.feather.NumberParser;
import net.selvotro.feather.Bootstrapper;
import net.selvotro.feather.ServerAutoLogin;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_9112;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_412.class)
public abstract class ConnectScreenAddressMixin {

    /**
     * Grab the server address from the server data when connecting to a server.
     * As it may have a port written into it.
     */
    @Inject(
            method = "connect(Lnet/minecraft/client/Minecraft;Lnet/minecraft/client/multiplayer/resolver/ServerAddress;Lnet/minecraft/client/multiplayer/ServerData;Lnet/minecraft/client/multiplayer/TransferState;)V",
            at = @At("HEAD"))
    private void onConnect(
            class_310 minecraft,
            class_639 serverAddress,
            class_642 serverData,
            class_9112 transferState,
            CallbackInfo info
    ) {
        ServerAutoLogin autoLogin = Bootstrapper.getInjector().getInstance(ServerAutoLogin.class);
        // With a limit of 2, everything after the first colon stays in split[1]. For example,
        // "Play.Example.net:25570" becomes the host "play.example.net" and a port parsed from
        // "25570".
        String[] split = serverData.field_3761.split(":", 2);
        String address = split[0].toLowerCase(Locale.ROOT);
        // 25565 is used when there is no colon, and it is also the default that parseOrDefault
        // falls back to.
        int port = 25565;
        if (split.length > 1) {
            port = NumberParser.parseOrDefault(split[1], port);
        }

        autoLogin.setServer(address, port);
    }
}
