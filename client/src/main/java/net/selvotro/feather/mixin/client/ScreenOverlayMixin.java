/*
 * Adds a renderOverlay method to the class_526 screen. When the BackupsModule reports isEnabled3,
 * it opens a draw scope on the given graphics context and pops it at once, drawing nothing in
 * between. Its collaborators come from static holders shared by all instances.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.BackupsModule;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.GuiBatchRenderer;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_526;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_526.class)
public abstract class ScreenOverlayMixin extends class_437 {

    @Unique
    private static final Provider<GuiBatchRenderer> rendererProvider = GuiceServices.getProvider(GuiBatchRenderer.class);

    @Unique
    private static final ValueHolder<BackupsModule> backupsProvider = ModuleRegistry2.lazy(BackupsModule.class);


    /**
     * Exists only so the mixin can extend class_437. Mixin does not run this constructor on the
     * target, so it just forwards the component to super.
     */
    protected ScreenOverlayMixin(class_2561 component) {
        super(component);
    }

    public void renderOverlay(class_332 instance, int i, int j, float k, CallbackInfo info) {
        if (!backupsProvider.getValue().isEnabled3()) {
            return;
        }

        RenderMatrices.beginDraw(instance);
        RenderMatrices.popPose();
    }

}
