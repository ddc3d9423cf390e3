/*
 * On Windows, when vulkanmod is loaded and no Vulkan library name is set, points LWJGL at
 * vulkan-1.dll in the System32 folder under SystemRoot. Each check returns early, so nothing
 * changes if SystemRoot is missing or the file isn't a regular file.
 */
package net.selvotro.feather.external;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

import org.apache.logging.log4j.LogManager;
import org.lwjgl.system.Configuration;

/**
 * Points LWJGL at the operating system's Vulkan loader on Windows ({@code %SystemRoot%\System32\vulkan-1.dll})
 * when VulkanMod is installed and no Vulkan library name has been set.
 */
public final class VulkanModVulkanLoader implements PreLaunchEntrypoint {

    private static final String vulkanLibNameProperty = "org.lwjgl.vulkan.libname";

    @Override
    public void onPreLaunch() {
        if (!System.getProperty("os.name", "").startsWith("Windows")) return;
        // A value that is already set, for example one given with -D, is kept, because the whole
        // lookup is skipped.
        if (System.getProperty("org.lwjgl.vulkan.libname") == null) {
            if (!FabricLoader.getInstance().isModLoaded("vulkanmod")) return;

            String systemRoot = System.getenv("SystemRoot");
            if (systemRoot == null) return;

            Path loader = Paths.get(systemRoot, "System32", "vulkan-1.dll");
            if (!Files.isRegularFile(loader)) return;

            // Both the system property and LWJGL's Configuration get the same path; for example, a
            // SystemRoot of C:\Windows gives C:\Windows\System32\vulkan-1.dll.
            System.setProperty(vulkanLibNameProperty, loader.toString());
            Configuration.VULKAN_LIBRARY_NAME.set(loader.toString());
            LogManager.getLogger("Wish::VulkanModVulkanLoader")
                    .info("VulkanMod: using the system Vulkan loader {}", loader);
        }
    }
}
