/*
 * Answers RhiEnvironment queries by delegating to WishFlags, VulkanModDetector and Platform2, and
 * always reports RenderDoc as not attached. Debug mode maps to WishFlags.isDevMode and profiling
 * maps to WishFlags.isDebug, so the method names and the flags they read do not pair up by name.
 */
package net.selvotro.feather.rhi;

import net.selvotro.feather.Platform2;
import net.selvotro.feather.rhi.environment.RhiEnvironment;
import net.selvotro.feather.VulkanModDetector;
import net.selvotro.feather.WishFlags;

public class RhiEnvironmentImpl implements RhiEnvironment {
    @Override
    public boolean isDebugMode() {
        return WishFlags.isDevMode();
    }

    @Override
    public boolean isProfiling() {
        return WishFlags.isDebug();
    }

    @Override
    public boolean hasVulkanSupport() {
        return VulkanModDetector.isVulkanModLoaded();
    }

    @Override
    public boolean isRenderDocAttached() {
        return false;
    }

    @Override
    public boolean isWindows() {
        return Platform2.isWindows();
    }

    @Override
    public boolean isLinux() {
        return Platform2.isLinux();
    }

    @Override
    public boolean isMacOS() {
        return Platform2.isMacOS();
    }
}
