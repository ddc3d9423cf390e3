/*
 * Replaces the shaderpacks directory reported by the Iris main class, under either of its two
 * package names, with FeatherPaths' directory whenever an override is set. Otherwise the original
 * path is kept.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import java.nio.file.Path;

import net.selvotro.feather.FeatherPaths;
import net.selvotro.feather.ModuleId;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@ModuleId(id = "iris==1")
@Pseudo
@Mixin(
    targets = {"net/irisshaders/iris/Iris", "net/coderbot/iris/Iris"},
    remap = false
)
public abstract class IrisShaderpacksMixin {

    // With require = 0, loading continues even when no target method is found.
    @ModifyReturnValue(
        method = "getShaderpacksDirectory()Ljava/nio/file/Path;",
        at = @At("RETURN"),
        remap = false,
        require = 0
    )
    private static Path redirectShaderpacksDir(Path original) {
        if (!FeatherPaths.hasShaderpacksDirOverride()) {
            return original;
        }
        return FeatherPaths.getShaderpacksDir();
    }
}
