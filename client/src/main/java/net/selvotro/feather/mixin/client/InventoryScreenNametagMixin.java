/*
 * Resets the NametagsModule renderer's prepared flag to false at the end of class_490's static
 * method_2486, timed inside a named profiler group.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.NametagsModule;
import net.selvotro.feather.Profiler;
import net.minecraft.class_1309;
import net.minecraft.class_332;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Inventory Character nametags
 *
 * @see NametagsModule
 */
@Mixin(class_490.class)
public class InventoryScreenNametagMixin {
    @Unique
    private static final Provider<NametagsModule> nametagsModule = GuiceServices.getProvider(NametagsModule.class);

    @Inject(
            method = "method_2486",
            at = @At("TAIL")
    )
    private static void onRenderNametags(class_332 guiGraphics, int i, int j, int k, int l, int m, float f, float g, float h, class_1309 livingEntity, CallbackInfo ci) {
        // The same group name is used for the push and the pop, so the group covers only the
        // reset.
        Profiler.pushGroup("MixinInventoryScreen::Nametags");

        // The flag is cleared on every call, so the renderer is left unprepared after each
        // invocation, whatever was prepared during it.
        nametagsModule.get()
                .getRenderer()
                .setPrepared(false);

        Profiler.popGroup("MixinInventoryScreen::Nametags");
    }
}
