/*
 * Records which class_456 tab is drawing its hover into CustomAdvancementsModule.hoveredTab, and
 * exposes the tab's field_2714 through ProgressProvider.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CustomAdvancementsModule;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.ProgressProvider;
import net.minecraft.class_167;
import net.minecraft.class_456;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gathers the hovered tab
 * 
 * @see net.selvotro.feather.CustomAdvancementsModule
 */
@Mixin(class_456.class)
public class ProgressHoverMixin implements ProgressProvider {

    @Unique
    private static final Provider<CustomAdvancementsModule> progressModule = GuiceServices.getProvider(
        CustomAdvancementsModule.class);
    @Nullable
    @Shadow
    private class_167 field_2714;

    @Inject(method = "drawHover", at = @At("HEAD"))
    public void onDrawHover(CallbackInfo callbackInfo) {
        // When the provider returns null the hover is not recorded; the double cast through Object
        // is needed because the compiler sees this as the mixin class.
        @Nullable CustomAdvancementsModule module = progressModule.get();

        if (module != null) {
            module.hoveredTab = (class_456) (Object) this;
        }
    }

    @Override
    @Nullable
    public class_167 feather$getProgress() {
        // Read straight from the shadowed field, so a null passes through to callers.
        return this.field_2714;
    }
}
