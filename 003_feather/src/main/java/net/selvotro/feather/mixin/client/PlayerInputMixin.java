/*
 * Changes the sixth boolean passed to the Input constructor inside class_743.tick by ORing in
 * ToggleSprintModule's always-sneak flag. Before that, the flag is cleared whenever
 * field_1724.method_31549().field_7479 is true.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ToggleSprintModule;
import net.minecraft.class_310;
import net.minecraft.class_743;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_743.class)
public abstract class PlayerInputMixin {

    @Unique
    private static final ValueHolder<ToggleSprintModule> inputStateHandle =
            ModuleRegistry2.lazy(ToggleSprintModule.class);

    /**
     * Captured once, when this class loads, from class_310.method_1551().
     */
    @Unique
    private static final class_310 minecraftClient = class_310.method_1551();

    @ModifyArg(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Input;<init>(ZZZZZZZ)V"), index = 5)
    private boolean overrideSneak(boolean sneak) {
        var stateHandle = inputStateHandle.getValue();
        if (stateHandle == null) return sneak;
        // With no module or no field_1724, the argument passes through unchanged.
        if (minecraftClient.field_1724 == null) return sneak;

        // Clearing happens before the return, so on that same tick only the real sneak value
        // counts.
        if (minecraftClient.field_1724.method_31549().field_7479) {
            stateHandle.setAlwaysSneak(false);
        }

        return sneak || stateHandle.isAlwaysSneaking();
    }
}
