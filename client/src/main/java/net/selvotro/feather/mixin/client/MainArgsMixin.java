/*
 * Rewrites launch arguments before main runs. Each --server and --port flag is removed together
 * with its value. When both were present, --quickPlayMultiplayer server:port is placed in front of
 * the remaining arguments.
 */
package net.selvotro.feather.mixin.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.main.Main;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = Main.class, remap = false)
public abstract class MainArgsMixin {

    @ModifyVariable(method = "main([Ljava/lang/String;)V", at = @At("HEAD"), remap = false, argsOnly = true)
    private static String[] rewriteArgs(String[] args) {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and rejects
        // remove.
        List<String> originalArgs = new ArrayList<>(Arrays.asList(args));
        List<String> newArgs = new ArrayList<>();

        String server = null;
        String port = null;

        // Example: [--width, 800, --server, h, --port, 25565] becomes [--quickPlayMultiplayer,
        // h:25565, --width, 800].
        for (int i = 0; i < originalArgs.size(); i++) {
            // A flag in last position has no value and is kept. Removing twice at i drops the flag
            // and its value; i-- then cancels the loop's i++, so the same index is checked again.
            // A repeated flag overwrites the earlier value, so the last one wins.
            if (originalArgs.get(i).equals("--server") && i + 1 < originalArgs.size()) {
                server = originalArgs.get(i + 1);
                originalArgs.remove(i);
                originalArgs.remove(i);
                i--;
            } else if (originalArgs.get(i).equals("--port") && i + 1 < originalArgs.size()) {
                port = originalArgs.get(i + 1);
                originalArgs.remove(i);
                originalArgs.remove(i);
                i--;
            }
        }

        // If only one of the two was given, it has still been removed and is simply dropped.
        if (server != null && port != null) {
            newArgs.add("--quickPlayMultiplayer");
            newArgs.add(server + ":" + port);
        }

        newArgs.addAll(originalArgs);

        return newArgs.toArray(new String[0]);
    }

}
