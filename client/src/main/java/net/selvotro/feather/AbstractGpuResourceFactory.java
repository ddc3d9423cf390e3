/*
 * Base for services that wrap a cleanup action and a debug name into a Switchable handle: submit
 * packs them into a ResourceLeakInfo, and each subclass decides in wrapResource how the handle
 * tracks it. createDefault hands out one shared service, chosen once by whether JavaCompat reports
 * reachability fence support.
 */
package net.selvotro.feather;

import net.selvotro.feather.rhi.environment.RhiEnvironment;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public abstract class AbstractGpuResourceFactory implements ProfileService {
    protected ResourceLeakReporter reporter = ResourceLeakReporter.defaultReporter;

    public static ProfileService createDefault() {
        return DeviceHolder.device;
    }

    static final class DeviceHolder {
        /**
         * Set when DeviceHolder is first initialised, which happens on the first read of this
         * field, so the choice is made once and every later call returns the same object.
         */
        static final ProfileService device = JavaCompat.hasReachabilityFence()
            ? new ReferenceLeakDetector()
            : new LeakReporter();

        private DeviceHolder() {
        }
    }

    @Override
    public void attach(ResourceLeakReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final Switchable submit(Runnable cleanup, String debugName) {
        Throwable stackTrace = null;
        if (RhiEnvironment.service.isDebugMode()) {
            stackTrace = new IllegalStateException();
        }

        return wrapResource(new ResourceLeakInfo(cleanup, debugName, stackTrace));
    }

    protected abstract Switchable wrapResource(ResourceLeakInfo info);
 /**
  * Returns a handle whose isActive is always true and whose toggle does nothing.
  */
 @Override
 public Switchable current() {
  return NoOpResource.INSTANCE;
 }

 static class NoOpResource implements Switchable {
  private NoOpResource() {
  }

  static public NoOpResource INSTANCE = new NoOpResource();

  @Override
  public boolean isActive() {
   return true;
  }

  @Override
  public void toggle() {
  }
 }
}
