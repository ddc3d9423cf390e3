/*
 * Dependency-injection module whose configure method registers three groups of bindings. A fixed
 * list of service classes is bound as eager singletons. Every class in ModuleRegistry2.ALL_MODULES
 * joins one Set<ModBase<?>> multibinding. Two AudioProcessor implementations go into a second set
 * binding. Guice collects all of these before creating anything, so the call order in configure
 * only affects registration order.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.AbstractModule;
import net.selvotro.vendor.com.google.inject.TypeLiteral;
import net.selvotro.vendor.com.google.inject.multibindings.Multibinder;

public class BindingModule extends AbstractModule {
    @Override
    protected void configure() {
        bindSingletons();
        bindListeners();
        bindHandlers();
    }

    private void bindListeners() {
        // Every class in ALL_MODULES joins one Set<ModBase<?>> binding as an eager singleton. Raw
        // types are used because the list holds plain classes.
        Multibinder multibinder = Multibinder.newSetBinder(binder(), new TypeLiteral<ModBase<?>>() {});

        for (Class module : ModuleRegistry2.ALL_MODULES) {
            // asEagerSingleton makes the injector build each module instance when the injector
            // itself is created, not on the first lookup of the set.
            multibinder.addBinding().to(module).asEagerSingleton();
        }
    }

    private void bindSingletons() {
        // Eager singletons are built once, during injector creation, so a constructor failure in
        // any of these classes makes injector creation fail.
        bind(ShaderManager.class).asEagerSingleton();
        bind(RenderGraphExecutor.class).asEagerSingleton();
        bind(StartupService.class).asEagerSingleton();
        bind(BufferBatcher.class).asEagerSingleton();
        bind(CloakMeshBatcher.class).asEagerSingleton();
        bind(HudLayerRenderer.class).asEagerSingleton();
        bind(CloakFeatureRenderer.class).asEagerSingleton();
        bind(CosmeticsTextureManager.class).asEagerSingleton();
        bind(HeldItemRenderFilter.class).asEagerSingleton();
        bind(ItemTransformHandler.class).asEagerSingleton();
        bind(BugReportCommand.class).asEagerSingleton();
    }

    private void bindHandlers() {
        final Multibinder processorBinder = Multibinder.newSetBinder(binder(), AudioProcessor.class);
        // Unlike the module set, these bindings carry no scope here, so any scoping comes from the
        // processor classes themselves.
        processorBinder.addBinding().to(AudioCompressor.class);
        processorBinder.addBinding().to(AudioEffectProcessor.class);
    }
}
