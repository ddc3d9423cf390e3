/*
 * Hooks method_27015 of class_32.class_5143 just after its method_27017 call. When the core config
 * enables deleteWorldToTrash and trash is supported, it asks CoreModule to move the level location
 * to the trash. It cancels the rest of the method only if that move succeeds. If either setting is
 * off or the move fails, the original method continues.
 */
package net.selvotro.feather.mixin.client;

import java.nio.file.Path;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.CoreModule;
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
public abstract class WorldLoadCancelMixin {

    @Shadow
    @Final
    class_5125 field_23767;

    @Shadow
    @Final
    class_32.class_7411 field_23768;

    /**
     * Static, so all instances share one holder, and getValue is called on each use.
     */
    @Unique
    private static final ValueHolder<CoreModule> coreService =
        ModuleRegistry2.lazy(CoreModule.class);

    @Inject(
        method = "method_27015",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_32$class_5143;method_27017()V",
            shift = At.Shift.AFTER
        ),
        cancellable = true
    )
    private void moveWorldToTrash(CallbackInfo ci) {
        CoreModule core = coreService.getValue();

        if (!core.getConfig().deleteWorldToTrash || !core.isTrashSupported()) {
            return;
        }

        // comp_732 on the shadowed field gives the level location as a Path, which is converted to
        // a File for moveToTrash.
        Path levelLocation = field_23768.comp_732();

        // Cancelling only on success leaves the original path as the fallback when the move fails.
        if (!core.moveToTrash(field_23767, levelLocation.toFile())) return;
        ci.cancel();
    }
}
