package net.selvotro.feather;

/** Legacy static access to cached samplers. */
@Deprecated
public final class ServiceLocator {

  private ServiceLocator() {}

  /**
   * Casts the device's cached sampler; any non-GlSampler result throws ClassCastException.
   */
  public static GlSampler getService(SamplerDesc spec) {
    return (GlSampler) DebugFlags.getInstance().getCachedSampler(spec);
  }

  /**
   * A service from the client injector, as GuiceServices.getInstance gives it.
   */
  public static <T> T getInstance(Class<T> type) {
    return GuiceServices.getInstance(type);
  }
}
