/*
 * Collects ten inventory feature classes into one Guice set of InventoryFeature, each created once
 * as an eager singleton when the injector is built; InventoryHudModule receives that set in its
 * constructor.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.AbstractModule;
import net.selvotro.vendor.com.google.inject.multibindings.Multibinder;

public class FeatureBindingModule extends AbstractModule {
    @Override
    protected void configure() {
        // Guice iterates this set in the order of these addBinding calls, so moving a line changes
        // the order in which InventoryHudModule opens, initialises and toggles the features.
        Multibinder<InventoryFeature> inventoryFeatures = Multibinder.newSetBinder(binder(), InventoryFeature.class);

        inventoryFeatures.addBinding().to(SlotLockOverlay.class).asEagerSingleton();
        inventoryFeatures.addBinding().to(ItemSlotOutline.class).asEagerSingleton();

        inventoryFeatures.addBinding().to(SlotHighlightAnimator.class).asEagerSingleton();
        inventoryFeatures.addBinding().to(DurabilityTextFeature.class).asEagerSingleton();
        inventoryFeatures.addBinding().to(KeybindHotbarHud.class).asEagerSingleton();

        inventoryFeatures.addBinding().to(ItemHistoryHud.class).asEagerSingleton();
        inventoryFeatures.addBinding().to(ItemMoveTracker.class).asEagerSingleton();
        inventoryFeatures.addBinding().to(InventoryHudElement.class).asEagerSingleton();
        inventoryFeatures.addBinding().to(ItemSearchHud.class).asEagerSingleton();

        inventoryFeatures.addBinding().to(SlideAnimationHud.class).asEagerSingleton();
    }
}
