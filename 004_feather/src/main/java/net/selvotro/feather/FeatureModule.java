/*
 * Collects the ten feature classes into one injectable set of Feature, so code that asks for that
 * set receives every one of them. Each is bound as an eager singleton, so it is built once when
 * the injector is created rather than on first use.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.AbstractModule;
import net.selvotro.vendor.com.google.inject.multibindings.Multibinder;

public class FeatureModule extends AbstractModule {

    @Override
    protected void configure() {
        // Every addBinding call below adds one member to the same set.
        Multibinder<Feature> featureBinder = Multibinder.newSetBinder(this.binder(), Feature.class);
        featureBinder.addBinding().to(SlotHighlighter.class).asEagerSingleton();
        featureBinder.addBinding().to(RarityBorderRenderer.class).asEagerSingleton();
        featureBinder.addBinding().to(InventoryFeature.class).asEagerSingleton();
        featureBinder.addBinding().to(ContainerFeature.class).asEagerSingleton();
        featureBinder.addBinding().to(ItemStackFeature.class).asEagerSingleton();
        featureBinder.addBinding().to(RecentItemsOverlay.class).asEagerSingleton();
        featureBinder.addBinding().to(SmoothSwapHandler.class).asEagerSingleton();
        featureBinder.addBinding().to(TooltipFeature.class).asEagerSingleton();
        featureBinder.addBinding().to(HotbarFeature.class).asEagerSingleton();
        featureBinder.addBinding().to(ScreenFeature.class).asEagerSingleton();
    }
}
