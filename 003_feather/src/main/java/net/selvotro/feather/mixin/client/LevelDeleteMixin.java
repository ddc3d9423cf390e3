/*
 * Intercepts level deletion so the folder can be moved to the trash instead. When
 * deleteWorldToTrash is on, the module reports trash support and moveToTrash succeeds for the
 * level directory, the rest of deleteLevel is cancelled. If any of these checks fails, the vanilla
 * deletion continues as usual.
 */
package net.selvotro.feather.mixin.client;

import java.nio.file.Path;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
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
public abstract class LevelDeleteMixin {

    @Unique
    private static final ValueHolder<CoreModule> featureHolder
        = ModuleRegistry2.lazy(CoreModule.class);

    /**
     * Handed to moveToTrash together with the level directory.
     */
    @Shadow
    @Final
    class_5125 field_23767;

    /**
     * Its comp_732 supplies the path of the level being deleted.
     */
    @Shadow @Final class_32.class_7411 field_23768;

    /**
     * Lets the module handle the deletion of the level; the vanilla
     * deletion is skipped when the module handled it.
     */
    @Inject(
        method = "deleteLevel",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/level/storage/LevelStorageSource$LevelStorageAccess;checkLock()V",
            shift = At.Shift.AFTER),
        cancellable = true)
    private void onDeleteLevel(CallbackInfo ci) {

        CoreModule module = featureHolder.getValue();

        // The setting is read before trash support is queried, and the move is attempted only when
        // both pass.
        if (!((CoreModule.CoreSettings) module.getConfig()).deleteWorldToTrash)
            return;

        if (!module.isTrashSupported())
            return;

        Path path = this.field_23768.comp_732();

        // A false result leaves the callback uncancelled, so the vanilla deletion still runs after
        // a failed move.
        if (!module.moveToTrash(this.field_23767, path.toFile()))
            return;

        ci.cancel();
    }
}
