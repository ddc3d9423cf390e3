/*
 * Records the class_5617.class_5618 context that method_14491 passes to class_5619.method_32176
 * and exposes it through ContextProvider. Other code can cast a class_898 to that interface to
 * read it.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ContextProvider;
import net.minecraft.class_5617;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_898.class)
public class EntityRenderDispatcherMixin implements ContextProvider {

    @Unique
    private class_5617.class_5618 feather$context;

    // Captures the renderer factory context passed while renderers are reloaded.
    @ModifyArg(
            method = "method_14491",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_5619;method_32176(Lnet/minecraft/class_5617$class_5618;)Ljava/util/Map;"
            )
    )
    private class_5617.class_5618 feather$captureContext(class_5617.class_5618 context) {
        this.feather$context = context;
        // The argument is returned unchanged, so the original call behaves as before and only a
        // reference is kept.
        return context;
    }

    @Override
    public class_5617.class_5618 feather$getContext() {
        // Returns null if called before any reload.
        return this.feather$context;
    }

}
