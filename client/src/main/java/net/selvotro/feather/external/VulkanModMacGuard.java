/*
 * Runs before the game launches and stops it on macOS whenever the vulkanmod mod is loaded, unless
 * the wish.vulkanmod.macos system property is exactly "allow". Once all three checks pass, it logs
 * a warning, opens a Fabric status window with the notice and a single close button, and then
 * exits the process. The exit status is 0 if the window opened and 1 if showing it threw.
 */
package net.selvotro.feather.external;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.fabricmc.loader.impl.gui.FabricGuiEntry;
import net.fabricmc.loader.impl.gui.FabricStatusTree;
import net.fabricmc.loader.impl.util.Localization;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Exits before Minecraft starts when VulkanMod is loaded on macOS, showing a notice to the user.
 *
 * <p>Setting {@code -Dwish.vulkanmod.macos=allow} skips this check.</p>
 */
public final class VulkanModMacGuard implements PreLaunchEntrypoint {

    private static final String unsupportedMessage = "VulkanMod isn't supported on macOS yet";
    private static final String removeMessage = "Remove VulkanMod from this profile to play.";

    @Override
    public void onPreLaunch() {
        // The empty default makes a missing os.name count as not macOS instead of failing.
        if (!System.getProperty("os.name", "").startsWith("Mac")) return;
        if (!FabricLoader.getInstance().isModLoaded("vulkanmod")) return;
        if ("allow".equals(System.getProperty("wish.vulkanmod.macos"))) return;

        Logger logger = LogManager.getLogger("Wish::VulkanModMacGuard");
        logger.warn("{}; exiting before Minecraft starts", unsupportedMessage);

        int status = 0;
        try {
            FabricStatusTree tree = new FabricStatusTree("Wish", unsupportedMessage);
            tree.addTab("").node
                    .addMessage(removeMessage, FabricStatusTree.FabricTreeWarningLevel.NONE);
            tree.addButton(Localization.format("gui.button.exit"), FabricStatusTree.FabricBasicButtonType.CLICK_ONCE)
                    .makeClose();
            FabricGuiEntry.open(tree);
        } catch (Throwable throwable) {
            logger.error("Couldn't show the VulkanMod notice", throwable);
            status = 1;
        }

        // Both paths reach this exit, so the game never starts once the checks pass.
        System.exit(status);
    }
}
