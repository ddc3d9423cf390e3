package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ToggleSprintModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_310;
import net.minecraft.class_743;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Changes the sixth boolean passed to the input constructor in method_3129 so toggle sprint's
 * always-sneak state can force it true. When the player's abilities have field_7479 set,
 * always-sneak is switched off first.
 */
@Mixin(class_743.class)
public abstract class ToggleSprintInputMixin {

    @Unique
    private static final ValueHolder<ToggleSprintModule> feather$toggleSprint = ModuleRegistry2.lazy(ToggleSprintModule.class);
    /**
     * Captured once, when the mixin class initializes.
     */
    @Unique
    private static final class_310 feather$client = class_310.method_1551();

    /**
     * index 5 selects the sixth of the constructor's seven booleans, received here as shift.
     */
    @ModifyArg(method = "method_3129", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_10185;<init>(ZZZZZZZ)V"), index = 5)
    private boolean feather$modifySneak(boolean shift) {
        ToggleSprintModule toggleSprint = feather$toggleSprint.getValue();
        // With no module, or no player in the next check, the value passes through unchanged.
        if (toggleSprint == null) {
            return shift;
        }
        if (feather$client.field_1724 == null) {
            return shift;
        }
        // Turning always-sneak off here means isAlwaysSneaking below already reads false on this
        // call.
        if (feather$client.field_1724.method_31549().field_7479) {
            toggleSprint.setAlwaysSneak(false);
        }

        // Real key input still counts: the result is true if either source is true.
        return shift || toggleSprint.isAlwaysSneaking();
    }

}
