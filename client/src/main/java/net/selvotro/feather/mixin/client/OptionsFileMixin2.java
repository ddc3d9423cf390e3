/*
 * Routes the options file of class_315 through OptionsFiles. Before method_1636 runs, the file in
 * field_1897 is passed to OptionsFiles.deleteSafely. When method_1640 constructs a
 * FileOutputStream for a file that OptionsFiles accepts as a safe options file, the stream comes
 * from OptionsFiles.openOutputStream instead.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.selvotro.feather.OptionsFiles;
import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_315.class)
public class OptionsFileMixin2 {

    @Shadow
    @Final
    private File field_1897;

    /**
     * Injected at HEAD, so this runs before any of method_1636's own code touches field_1897.
     */
    @Inject(method = "method_1636", at = @At("HEAD"))
    private void feather$prepareOptionsFile(CallbackInfo ci) {
        OptionsFiles.deleteSafely(field_1897);
    }

    // Options files handled by OptionsFiles get their stream from there instead
    @WrapOperation(method = "method_1640", at = @At(value = "NEW", target = "(Ljava/io/File;)Ljava/io/FileOutputStream;"))
    private FileOutputStream feather$wrapOutputStream(File file, Operation<FileOutputStream> original) throws IOException {
        // Any other file gets the stream the original constructor would create, so the wrapper
        // changes nothing for it.
        if(!OptionsFiles.isSafeOptionsFile(file)) {
            return original.call(file);
        }
        // An IOException thrown here propagates into method_1640 just as one from the original
        // constructor would.
        return OptionsFiles.openOutputStream(file);
    }
}
