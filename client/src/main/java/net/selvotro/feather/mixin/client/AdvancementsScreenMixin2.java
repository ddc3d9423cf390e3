/*
 * Tells CustomAdvancementsModule which class_456 instance last entered method_2331, and exposes
 * that instance's field_2714 through ProgressProvider.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ProgressProvider;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.CustomAdvancementsModule;
import net.selvotro.feather.ModuleRegistry2;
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
public abstract class AdvancementsScreenMixin2 implements ProgressProvider {

    /**
     * Resolved lazily through ModuleRegistry2. getValue can return null, and each use checks for
     * that.
     */
    @Unique
    private static final ValueHolder<CustomAdvancementsModule> customAdvancementsHolder = ModuleRegistry2.lazy(CustomAdvancementsModule.class);

    /**
     * The widget's own progress; it may be null, so callers of feather$getProgress must handle null.
     */
    @Shadow
    @Nullable
    private class_167 field_2714;

    @Inject(method = "method_2331", at = @At("HEAD"))
    public void bindScreen(CallbackInfo ci) {
        CustomAdvancementsModule customAdvancementsScreen = customAdvancementsHolder.getValue();
        // Without the module there is nothing to update, so method_2331 continues untouched.
        if(customAdvancementsScreen == null) return;

        // This is overwritten each time method_2331 is entered, so hoveredTab holds the class_456
        // that ran it most recently.
        customAdvancementsScreen.hoveredTab = (class_456) (Object) this;
    }

    @Override
    public @Nullable class_167 feather$getProgress() {
        return field_2714;
    }

}
