/*
 * Mixes into class_456 so CustomAdvancementsModule can learn which instance is being hovered, and
 * so other code can read the shadowed class_167 field through AdvancementProgressAccess. Each
 * drawHover call stores the current instance in the module's hoveredTab before the original method
 * body runs. The field is only read here, never written.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CustomAdvancementsModule;
import net.selvotro.feather.AdvancementProgressAccess;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_167;
import net.minecraft.class_456;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(net.minecraft.class_456.class)
public class AdvancementWidgetMixin implements AdvancementProgressAccess {
    @Unique
    private static final ValueHolder<CustomAdvancementsModule> advancementFeature = ModuleRegistry2.lazy(CustomAdvancementsModule.class);

    @Nullable
    @Shadow
    private class_167 field_2714;

    @Inject(method = "drawHover", at = @At("HEAD"))
    public void onDrawHover(CallbackInfo info) {
        // The cast through Object is needed because the compiler sees this as the mixin type
        // rather than class_456.
        advancementFeature.getValue().hoveredTab = (class_456) (Object) this;
    }

    @Override
    public @Nullable class_167 feather$getProgress() {
        return field_2714;
    }
}
