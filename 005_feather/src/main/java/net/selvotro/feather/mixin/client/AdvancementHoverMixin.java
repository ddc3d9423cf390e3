/*
 * Records each class_456 that starts drawHover in the shared AdvancementsSettings as
 * hoveredScreen, and exposes its nullable field_2714 through ProgressProvider. Nothing here clears
 * hoveredScreen, so it keeps the last instance that drew a hover.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.AdvancementsSettings;
import net.selvotro.feather.ProgressProvider;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_167;
import net.minecraft.class_456;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_456.class)
public class AdvancementHoverMixin implements ProgressProvider {

    @Unique
    private static final LazyInstance<AdvancementsSettings> hoverService = LazyInstance.of(AdvancementsSettings.class);

    @Shadow
    private @Nullable class_167 field_2714;

    @Inject(method = "drawHover", at = @At("HEAD"))
    public void onDrawHover(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a subtype of class_456
        // at compile time; at runtime this is the class_456 instance.
        hoverService.get().hoveredScreen = (class_456) (Object) this;
    }

    @Override
    public @Nullable class_167 feather$getProgress() {
        return field_2714;
    }
}
