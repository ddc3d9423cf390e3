package wish.client.mixin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

import net.selvotro.feather.Cosmetic;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.selvotro.feather.CosmeticsInitializer", remap = false)
public class ZqCosmeticsPathMixin {

    @Unique
    private static Path wish$resolveRoot() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client != null && client.field_1697 != null) {
            File gameDir = client.field_1697;
            Path dev = gameDir.toPath().resolve("wish/assets/game/cosmetics");
            if (Files.isDirectory(dev)) return dev;
        }
        Path userDir = Paths.get(System.getProperty("user.home", "."), ".minecraft/wish/assets/game/cosmetics");
        if (Files.isDirectory(userDir)) return userDir;
        Path hardcodedDev = Paths.get("/home/developer/Wish-Client/wish/assets/game/cosmetics");
        if (Files.isDirectory(hardcodedDev)) return hardcodedDev;
        return null;
    }

    @Inject(method = "cosmeticsPath(Lnet/selvotro/feather/Cosmetic$CosmeticType;)Ljava/nio/file/Path;", at = @At("RETURN"), cancellable = true)
    private static void wish$resolveCategoryDir(Cosmetic.CosmeticType type, CallbackInfoReturnable<Path> cir) {
        Path original = cir.getReturnValue();
        // This runs at RETURN, so the original path is kept whenever it is already a directory.
        // Only a null or non-directory result is replaced.
        if (original != null && Files.isDirectory(original)) return;
        if (type == null) return;

        Path root = wish$resolveRoot();
        if (root != null) {
            // The folder is the lower-cased constant name. Locale.ROOT keeps the result the same
            // whatever the default locale.
            Path fallback = root.resolve(type.name().toLowerCase(Locale.ROOT));
            if (Files.isDirectory(fallback)) {
                // If the fallback is not a directory, the original return value stays unchanged.
                cir.setReturnValue(fallback);
            }
        }
    }
}
