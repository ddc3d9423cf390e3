/*
 * Reroutes the save in method_2987 of class_641 so that ServerListWriter does the writing.
 * Temp-file creation is replaced by returning the directory. The write of the tag to that path is
 * replaced by capturing the tag. The final file-replacement call is replaced by
 * ServerListWriter.write with the captured tag, the target file and the backup path. The wrappers
 * pass the tag through a @Share-ed LocalRef, so they depend on the capture happening before the
 * replacement call within one run of method_2987. ServerListWriter.flushPending runs before
 * method_2981.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;

import net.selvotro.feather.ServerListWriter;
import net.minecraft.class_2487;
import net.minecraft.class_641;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_641.class)
public class WorldSaveMixin {

    // No temp file is created; the writing is handed to ServerListWriter
    @WrapOperation(
            method = "method_2987",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/nio/file/Files;createTempFile(Ljava/nio/file/Path;Ljava/lang/String;Ljava/lang/String;[Ljava/nio/file/attribute/FileAttribute;)Ljava/nio/file/Path;"
            )
    )
    private Path feather$skipTempFile(Path dir, String prefix, String suffix, FileAttribute<?>[] attrs, Operation<Path> op) {
        // Returning dir supplies the Path the method expects without creating a file. The two
        // wrapped calls below both ignore the path they receive for it.
        return dir;
    }

    // Keeps the tag for the later write instead of writing it to the temp file
    @WrapOperation(
            method = "method_2987",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_2507;method_10630(Lnet/minecraft/class_2487;Ljava/nio/file/Path;)V"
            )
    )
    private void feather$captureRoot(class_2487 data, Path path,  Operation<Void> op, @Share("dawn$root") LocalRef<class_2487> root) {
        // The original op is never called, so nothing is written here. The tag is only held for
        // feather$writeServerList.
        root.set(data);
    }


    @WrapOperation(
            method = "method_2987",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_156;method_30626(Ljava/nio/file/Path;Ljava/nio/file/Path;Ljava/nio/file/Path;)V"
            )
    )
    private void feather$writeServerList(Path file, Path temp, Path backup, Operation<Void> op, @Share("dawn$root") LocalRef<class_2487> root) {
        // The temp argument and the original replacement are dropped. ServerListWriter.write
        // receives the tag captured earlier in the same run.
        ServerListWriter.write(root.get(), file, backup);
    }

    /**
     * Injected at HEAD, so pending writes are flushed before method_2981 does its own work.
     */
    @Inject(method = "method_2981", at = @At("HEAD"))
    private void feather$flushPendingWrites(CallbackInfo ci)
    {
        ServerListWriter.flushPending();
    }

}
