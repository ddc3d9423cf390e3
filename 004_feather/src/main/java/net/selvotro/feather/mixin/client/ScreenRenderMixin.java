/*
 * Gives class_526 lazy lookups of a GuiRenderManager provider and a RenderFeature service, plus an
 * onRender handler that reads RenderFeature's enabled flag and returns when it is off.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.Injector2;
import net.selvotro.feather.RenderFeature;
import net.selvotro.feather.GuiRenderManager;
import net.selvotro.feather.ServiceHandle;
import net.selvotro.feather.ServiceRegistry;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_526;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_526.class)
public abstract class ScreenRenderMixin extends class_437 {

    @Unique
    private static final Provider<GuiRenderManager> guiRenderManagerProvider = Injector2.getProvider(GuiRenderManager.class);

    @Unique
    private static final ServiceHandle<RenderFeature> renderFeatureHolder = ServiceRegistry.lazyOf(RenderFeature.class);

    /**
     * Required because the class extends class_437, whose constructor must be passed a class_2561.
     */
    protected ScreenRenderMixin(
            class_2561 component
    ) {
        super(component);
    }

    /**
     * The parameters match an injection callback that takes a class_332, two ints and a float,
     * followed by the CallbackInfo.
     */
    public void onRender(
            class_332 guiGraphics,
            int i,
            int j,
            float f,
            CallbackInfo ci
    ) {
        RenderFeature renderFeature = renderFeatureHolder.get();
        if (!renderFeature.isEnabled()) {
            return;
        }
    }
}
