/*
 * Adds ten render-pipeline classes to one Guice multibinder set of RenderPipeline4, so injecting
 * Set<RenderPipeline4> yields all of them. Each is an eager singleton, created when the injector
 * is built rather than on first use.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.multibindings.Multibinder;

public class ServiceBindingModule extends GuiceServices.InjectionListenerModule {
    @Override
    protected void configure() {
        // Other modules can add further bindings to this same set type.
        Multibinder<RenderPipeline4> bindings = Multibinder.newSetBinder(binder(), RenderPipeline4.class);

        bindings.addBinding().to(InventorySlotHighlighter.class).asEagerSingleton();
        bindings.addBinding().to(ItemRarityOutline.class).asEagerSingleton();
        bindings.addBinding().to(ItemOverlayRenderer.class).asEagerSingleton();
        bindings.addBinding().to(ItemDurabilityModule.class).asEagerSingleton();
        bindings.addBinding().to(HotbarKeybindsElement.class).asEagerSingleton();
        bindings.addBinding().to(ItemPickupHud.class).asEagerSingleton();
        bindings.addBinding().to(SlotSwapAnimator.class).asEagerSingleton();
        bindings.addBinding().to(InventoryHUD.class).asEagerSingleton();
        bindings.addBinding().to(InventorySearchOverlay.class).asEagerSingleton();
        bindings.addBinding().to(InventoryAnimationHandler.class).asEagerSingleton();
    }
}
