/*
 * Runs before each connection starts. It splits the server entry's field_3761 into a lowercased
 * host and a port, then passes both to the ServerConnectionHandler looked up in ServiceLocator.
 */
package net.selvotro.feather.mixin.client;

import java.util.Locale;

import net.selvotro.feather.ServerConnectionHandler;
import net.selvotro.feather.ServiceLocator;
import net.selvotro.feather.StringUtil;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_9112;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_412.class)
public abstract class ConnectScreenMixin {

    @Inject(
            method ="connect(Lnet/minecraft/client/Minecraft;Lnet/minecraft/client/multiplayer/resolver/ServerAddress;Lnet/minecraft/client/multiplayer/ServerData;Lnet/minecraft/client/multiplayer/TransferState;)V",
            at = @At(value = "HEAD")
    )
    private void onConnect(class_310 minecraft, class_639 serverAddress, class_642 serverData, class_9112 transferState, CallbackInfo ci) {
        ServerConnectionHandler handler = (ServerConnectionHandler) ServiceLocator.current().getInstance(ServerConnectionHandler.class);
        // A limit of 2 splits only at the first colon and keeps the rest in parts[1]. For example,
        // "Play.Example:25566" gives "play.example" and 25566, while "host" alone falls back to
        // 25565.
        String[] parts = serverData.field_3761.split(":", 2);

        // Locale.ROOT keeps lowercasing the same whatever the default locale is, so host letters
        // are never mapped by language-specific rules.
        String host = parts[0].toLowerCase(Locale.ROOT);
        int port = 25565;
        if (parts.length > 1) {
            // The fallback passed in is 25565, the port used when there is no colon.
            port = StringUtil.parseIntOrDefault(parts[1], port);
        }

        handler.setHostAndPort(host, port);
    }
}
