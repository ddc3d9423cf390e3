/*
 * When the ModuleId expression holds, wraps the client main method so the original main is
 * launched through GlfwThread.start with the same arguments.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.GlfwThread;
import net.minecraft.client.main.Main;

import org.spongepowered.asm.mixin.Mixin;

@ModuleId(id = "ixeris==0 && mac==0 && stablefps==0")
@Mixin(value = Main.class, priority = 2000)
public class MainLaunchWrapMixin {

    @WrapMethod(method = "main", remap = false)
    private static void wrapMain(String[] args, Operation<Void> original) {
        GlfwThread.start(() -> invokeOriginal(original, args));
    }

    private static void invokeOriginal(Operation original, String[] args) {
        // The cast to Object keeps the String array as a single argument rather than expanding it
        // as varargs.
        original.call((Object) args);
    }
}
