/*
 * Exposes debug, profiling, Vulkan and platform facts to the RHI through one service instance,
 * which ServiceProvider.requireService resolves at interface initialization.
 */
package net.selvotro.feather.rhi.environment;

import net.selvotro.feather.ServiceProvider;

public interface RhiEnvironment {
    RhiEnvironment service = ServiceProvider.requireService(RhiEnvironment.class);

    boolean isDebugMode();

    boolean isProfiling();

    boolean hasVulkanSupport();

    boolean isRenderDocAttached();

    boolean isWindows();
    boolean isLinux();
    boolean isMacOS();
}
