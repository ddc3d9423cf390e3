/*
 * Rewrites the launch arguments before main reads them. A --server and --port pair is removed and
 * replaced by one --quickPlayMultiplayer host:port argument, placed first.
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
public abstract class LaunchArgsMixin {

    @ModifyVariable(method = "main([Ljava/lang/String;)V", at = @At("HEAD"), remap = false, argsOnly = true)
    private static String[] rewriteLaunchArgs(String[] args) {
        List<String> args2 = new ArrayList<>(Arrays.asList(args));

        List<String> resultArgs = new ArrayList<>();
        String server = null;
        String port = null;

        for (int i = 0; i < args2.size(); i++) {
            String arg = args2.get(i);
            if (arg.equals("--server") && i + 1 < args2.size()) {
                server = args2.get(i + 1);
                args2.remove(i);
                args2.remove(i);
                // The two removals at the same index drop the flag and its value. Stepping back
                // makes the next pass check the element that moved into this slot. A flag that is
                // the last argument has no value and stays.
                i--;
            } else if (arg.equals("--port") && i + 1 < args2.size()) {
                port = args2.get(i + 1);
                args2.remove(i);
                args2.remove(i);
                i--;
            }
        }

        // Both flags are needed; with only one, its flag and value are still removed and dropped.
        // When a flag repeats, the last value wins. Example: --server host --port 25565 --demo
        // becomes --quickPlayMultiplayer host:25565 --demo.
        if (server != null && port != null) {
            resultArgs.add("--quickPlayMultiplayer");
            resultArgs.add(server + ":" + port);
        }

        resultArgs.addAll(args2);

        return resultArgs.toArray(new String[0]);
    }
}
