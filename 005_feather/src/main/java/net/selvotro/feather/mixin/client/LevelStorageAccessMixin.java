/*
 * Lets world deletion move the save folder to the trash instead of running the rest of
 * deleteLevel. This happens only when the CoreModule settings ask for it and trashing is
 * supported.
 */
package net.selvotro.feather.mixin.client;

import java.nio.file.Path;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_32;
import net.minecraft.class_5125;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_32.class_5143.class)
public abstract class LevelStorageAccessMixin {

    @Unique
    private static final LazyInstance<CoreModule> deleteFeature = LazyInstance.of(CoreModule.class);

    @Shadow
    @Final
    class_5125 field_23767;

    @Shadow
    @Final
    class_32.class_7411 field_23768;

    /**
     * The hook sits right after checkLock, so the trash attempt starts only once that call has
     * returned.
     */
    @Inject(
            method = "deleteLevel",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/storage/LevelStorageSource$LevelStorageAccess;checkLock()V",
                    shift = At.Shift.AFTER
            ),
            cancellable = true
    )
    private void onDeleteLevel(CallbackInfo ci) {
        CoreModule feature = deleteFeature.get();
        if (!feature.getSettings().deleteWorldToTrash || !feature.isTrashSupported()) {
            return;
        }

        // The folder comes from field_23768.comp_732() and is handed over as a File together with
        // field_23767.
        Path path = this.field_23768.comp_732();
        // A failed move returns without cancelling, so deleteLevel continues with the rest of its
        // body. Only a successful move skips it.
        if (!feature.moveToTrash(this.field_23767, path.toFile())) {
            return;
        }
        ci.cancel();
    }

}
