/*
 * Records, for each class_11274 value, the two vectors last passed to method_71035, plus the entry
 * last passed to method_71034, and exposes both through ShaderLightAccess.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ShaderLightAccess;
import net.minecraft.class_308;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_308.class)
public class ShaderLightsMixin implements ShaderLightAccess {

    /**
     * Indexed by ordinal, with one slot per enum constant. A slot stays null until that entry is
     * first updated, and the getter returns null until then.
     */
    @Unique
    private final Vector3f[][] lightCache = new Vector3f[class_308.class_11274.values().length][];
    /**
     * Null until method_71034 has run once.
     */
    @Unique
    private class_308.class_11274 lastSetup;

    @Inject(method = "method_71035", at = @At("HEAD")) private void onUpdateBuffer(class_308.class_11274 entry, Vector3f pos0, Vector3f pos1, CallbackInfo ci) {
        Vector3f[] lights = this.lightCache[entry.ordinal()];
        if (lights == null) {
            lights = new Vector3f[2];
            this.lightCache[entry.ordinal()] = lights;
        }
        // The vectors are stored as passed, not copied, so later changes to those objects show
        // through the cache.
        lights[0] = pos0;
        lights[1] = pos1;
    }

    @Inject(method = "method_71034", at = @At("HEAD"))
    private void onSetupFor(class_308.class_11274 entry, CallbackInfo ci) {
        this.lastSetup = entry;
    }

    @Override
    public @Nullable Vector3f[] feather$getShaderLights(final class_308.class_11274 type) {
        return this.lightCache[type.ordinal()];
    }

    @Override
    public class_308.class_11274 feather$getLastEntrySetup() {
        return this.lastSetup;
    }
}
