/*
 * Declares the client's Guice bindings in three groups. First, core rendering, command and utility
 * services, mostly as eager singletons that are created when the injector is built rather than on
 * first use. Second, a set of module instances, one for each type in
 * ComponentRegistry.SUPPORTED_TYPES. Third, a set of ByteProcessor stages for recorded audio. Code
 * that injects these depends on the sets rather than on single bindings.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.TypeLiteral;
import net.selvotro.vendor.com.google.inject.multibindings.Multibinder;

/**
 * @brief The dependency injection module for the client.
 */
public class WishGuiceModule extends GuiceServices.InjectionListenerModule {
    @Override
    protected void configure() {
        this.bindCoreServices();
        this.bindModules();
        this.bindRecordingServices();
    }

    private void bindModules() {
        // The anonymous TypeLiteral subclass keeps the generic type ModBase<?>, which a plain
        // Class object cannot express, so the result is injectable as Set<ModBase<?>>.
        final Multibinder<ModBase<?>> moduleBinder = Multibinder.newSetBinder(this.binder(), new TypeLiteral<ModBase<?>>() {});
        for (final Class<? extends ModBase<?>> module : ComponentRegistry.SUPPORTED_TYPES) {
            // Each listed type becomes one eager singleton in the set, so adding a module type
            // only means adding it to SUPPORTED_TYPES.
            moduleBinder.addBinding().to(module).asEagerSingleton();
        }
    }

    private void bindCoreServices() {
        this.bind(ShaderManager.class).asEagerSingleton();
        this.bind(FrameExecutor.class).asEagerSingleton();
        // Code that asks for FrameResolver receives the GlobalUniformDataManager singleton.
        this.bind(FrameResolver.class).to(GlobalUniformDataManager.class).asEagerSingleton();
        this.bind(CosmeticLayerRenderer2.class).asEagerSingleton();
        this.bind(TextureManager.class).asEagerSingleton();
        this.bind(ShieldCosmeticRenderer.class).asEagerSingleton();
        this.bind(ViewModelTransformer.class).asEagerSingleton();
        this.bind(BugReportCommand.class).asEagerSingleton();
        this.bind(CacheFeature.class).asEagerSingleton();
        this.bind(LayerCache.class).asEagerSingleton();
        this.bind(BlurEffectLayer.class).asEagerSingleton();
        this.bind(BackgroundBlur.class).asEagerSingleton();
        this.bind(WorldPassCopycatFeature.class).asEagerSingleton();
        this.bind(CosmeticThumbnailRenderer.class).asEagerSingleton();
        this.bind(OffscreenRenderPipeline.class).asEagerSingleton();
        this.bind(ScheduledOffscreenRenderer.class).asEagerSingleton();
        this.bind(ItemReadbackFeature.class).asEagerSingleton();
        this.bind(CapeRenderer.class).asEagerSingleton();
        this.bind(CapeLayer.class).asEagerSingleton();
        this.bind(ElytraCloakRenderer.class).asEagerSingleton();
        this.bind(GeoCubeBatchRenderer.class).asEagerSingleton();
        this.bind(CosmeticLayerRenderer.class).asEagerSingleton();
        this.bind(AvifPanoramaRenderer.class).asEagerSingleton();
        this.bind(QuadBatcher.class).asEagerSingleton();
        this.bind(TextureManager.class).asEagerSingleton();
        this.bind(SceneHudRenderer.class).asEagerSingleton();
        this.bind(FpsMeasureCommand.class).asEagerSingleton();
        this.bind(ProfileCommand.class).asEagerSingleton();
        this.bind(AutoProfilerService.class).asEagerSingleton();
        this.bind(ThumbnailGenerator.class).asEagerSingleton();
        this.bind(RenderPipelineFactory.class).to(TexturedLayerFactory.class).asEagerSingleton();
        this.bind(ScreenObserver.class).asEagerSingleton();
        this.bind(TaskScheduler.class).asEagerSingleton();
        // Binds the object that ChatOptionsProperties.getInstance() returns while this module is
        // configured, instead of letting Guice construct one.
        this.bind(ChatOptionsProperties.class).toInstance(ChatOptionsProperties.getInstance());
        this.bind(ChatSenderFinder.class).asEagerSingleton();
        this.bind(TransferTracker.class).asEagerSingleton();
    }

    private void bindRecordingServices() {
        // Both processors are bound without a scope, so each injection of the set creates new
        // instances; AudioCompressor keeps state between process calls.
        final Multibinder<ByteProcessor> recordingBinder = Multibinder.newSetBinder(this.binder(), ByteProcessor.class);
        recordingBinder.addBinding().to(AudioCompressor.class);
        recordingBinder.addBinding().to(AudioLimiter.class);
    }
}
