/*
 * Redirects LocalPlayer.isScoping() inside renderCameraOverlays, so the ZoomModule decides whether
 * the scope overlay is drawn there while other callers still see the real value.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ZoomModule;
import net.minecraft.class_329;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_329.class)
public abstract class GuiScopeMixin {
    @Unique
    private static final ValueHolder<ZoomModule> config = ModuleRegistry2.lazy(ZoomModule.class);

    @Redirect(
            method = "renderCameraOverlays",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;isScoping()Z")
    )
    private boolean redirectIsScoping(class_746 player) {
        ZoomModule zoom = config.getValue();
        // With the module off, or with the texture set to NO_CHANGE below, the player's own
        // scoping state is returned as before.
        if (!zoom.isEnabled3())
            return player.method_31550();

        // Any texture other than NO_CHANGE and SPYGLASS yields false, hiding the overlay even
        // while the player really scopes. With SPYGLASS, any one of held zoom, a running smooth
        // transition or real scoping turns it on.
        ZoomModule.ZoomSettings.SpyglassTexture spyglassTexture = zoom.getConfig().spyglassTexture;
        if (spyglassTexture == ZoomModule.ZoomSettings.SpyglassTexture.NO_CHANGE)
            return player.method_31550();

        // Show the spyglass overlay while zooming when that texture is selected
        return spyglassTexture == ZoomModule.ZoomSettings.SpyglassTexture.SPYGLASS
                && (zoom.isHoldingZoom() || zoom.isSmoothTransitioning() || player.method_31550());
    }
}
