package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.Logger;

/**
 * Detects whether the Ixeris mod is installed.
 */
final class ModDetector {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("IxerisDetection");

    private ModDetector() {
    }

    /**
     * Detects the presence of Ixeris.
     *
     * <p>Prefers the FabricLoader query; falls back to looking up Ixeris' main class.
     * A {@link LinkageError} while resolving the class is treated as "present".
     */
    static boolean isIxerisInstalled() {
        // The loader query finds Ixeris when the loader knows it. The class lookup also finds its
        // main class on this class loader without loader metadata.
        if (FabricLoader.getInstance().isModLoaded("ixeris")) {
            return true;
        }
        try {
            // Passing false skips static initialization, so the check runs none of the Ixeris
            // code.
            Class.forName("me.decce.ixeris.core.Ixeris", false, ModDetector.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException notFound) {
            return false;
        } catch (LinkageError linkage) {
            // The class exists but cannot be linked, which still means the mod is present.
            logger.warn("Ixeris classes found but not loadable; assuming it is installed", linkage);
            return true;
        }
    }
}
