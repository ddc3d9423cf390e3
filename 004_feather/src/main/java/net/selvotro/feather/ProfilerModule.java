/*
 * Guice module that picks profiling bindings in configure: MemoryProfiler always gets an eager
 * singleton binding, real or disabled, and FeatureHook is bound eagerly only when
 * Profiling.isTracyAvailable() returns true.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.AbstractModule;

public class ProfilerModule extends AbstractModule {
  @Override
  protected void configure() {
    this.bindMemoryProfiler();
    this.bindOptionalFeature();
  }

  private void bindMemoryProfiler() {
    if (FeatherFlags.isImguiEnabled() && Profiling.enabledFlag) {
      // The implementation is resolved by class name at runtime, so an absent class lands in the
      // catch below and binds the disabled profiler instead of failing configuration.
      try {
        this.bind(MemoryProfiler.class)
            .to((Class<? extends MemoryProfiler>) Class.forName("net.selvotro.feather.devonly.imgui.feather.windows.profiling.FeatherMemoryProfilerImpl"))
            .asEagerSingleton();
      } catch (ClassNotFoundException e) {
        this.bind(MemoryProfiler.class)
            .to(MemoryProfiler.Disabled.class)
            .asEagerSingleton();
      }
    } else {
      this.bind(MemoryProfiler.class)
          .to(MemoryProfiler.Disabled.class)
          .asEagerSingleton();
    }

  }

  private void bindOptionalFeature() {
    if (Profiling.isTracyAvailable()) {
      this.bind(FeatureHook.class).asEagerSingleton();
    }

  }
}
