/*
 * Connects to the Flashback mod by reflection when Fabric reports it loaded, and otherwise answers
 * every query with false or null. A static initializer picks the replay-screen class name from the
 * installed mod version. The reflective handles to the mod's main class sit in a nested holder, so
 * they are looked up only when a query first gets past the loaded check. Any LinkageError raised
 * by a query sets a shared flag that turns off the replay, export and folder queries from then on.
 * openReplayScreen builds the matching screen with its parent, and with the replay folder when one
 * is needed.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.apache.logging.log4j.Logger;

public class FlashbackIntegration {

    private static final Logger log = LoggerFactory2.createAllLevelLogger("FlashbackMod");

    /**
     * Fixed once in the static initializer; every public method checks it first.
     */
    static final boolean flashbackLoaded;
    private static final ReflectionClass selectReplayScreen;
    /**
     * True only when the version parsed and is below 0.13.0, so a parse failure keeps the newer
     * screen class.
     */
    private static boolean legacyReplayScreen;
    /**
     * Volatile, so once one thread turns the integration off, calls on other threads see it and
     * skip reflection.
     */
    private static volatile boolean integrationDisabled;

    static {
        String replayScreenClass = "com.moulberry.flashback.screen.select_replay.SelectReplayScreen";

        flashbackLoaded = FabricLoader.getInstance().isModLoaded("flashback");

        if (flashbackLoaded) {
            log.info("Flashback detected");
            Version flashbackVersion = FabricLoader.getInstance().getModContainer("flashback").get()
                .getMetadata().getVersion();

            try {
                // For example, 0.12.5 compares below 0.13.0 and takes the older class path, while
                // 0.13.0 itself does not.
                legacyReplayScreen = flashbackVersion.compareTo(Version.parse("0.13.0")) < 0;

                if (legacyReplayScreen) {
                    replayScreenClass = "com.moulberry.flashback.screen.SelectReplayScreen";
                }

            } catch (VersionParsingException ignored) {
                // Assume mod is up-to-date
            }
        }

        // The lookup runs whether or not the mod is loaded; openReplayScreen checks getJavaClass
        // for null before using it.
        selectReplayScreen = ReflectionClass.find(replayScreenClass, "none", false);
    }

    public static boolean isFlashbackLoaded() {
        return flashbackLoaded;
    }

    /**
     * The JVM initializes this holder the first time one of its fields is read, so its lookups run
     * only after a caller has passed the flashbackLoaded check.
     */
    public static class FlashbackHandles {
        private static final ReflectionClass flashbackClass = ReflectionClass.find("com.moulberry.flashback.Flashback",
            "none", flashbackLoaded);

        public static final BooleanFieldAccessor inReplayMethod = BooleanFieldAccessor.ofField(flashbackClass,
            "isInReplay", "none", flashbackLoaded);
        public static final ReflectionMethod exportingMethod = ReflectionMethod.of(flashbackClass, "isExporting",
            "none", flashbackLoaded);
        public static final ReflectionMethod replayFolderMethod = ReflectionMethod.of(flashbackClass,
            "getReplayFolder", "none", flashbackLoaded);
    }

    public static boolean isInReplay() {
        if (!flashbackLoaded || integrationDisabled) {
            return false;
        }
        try {
            return FlashbackHandles.inReplayMethod.getBooleanValue();
        } catch (LinkageError error) {
            // ExceptionInInitializerError is a LinkageError, so a failure while the holder
            // initializes is caught here too.
            disableOnError(error);
            return false;
        }
    }

    public static boolean isExporting() {
        if (!flashbackLoaded || integrationDisabled) {
            return false;
        }
        try {
            return FlashbackHandles.exportingMethod.invokeForBoolean();
        } catch (LinkageError error) {
            disableOnError(error);
            return false;
        }
    }

    public static void openReplayScreen() {
        if (!flashbackLoaded || selectReplayScreen.getJavaClass() == null) {
            return;
        }

        try {
            class_437 titleScreen = new class_442();
            class_437 replayScreen;

            // The older screen's constructor takes only the parent class_442 screen. The newer one
            // also takes the replay folder, which getReplayFolder can return as null.
            if (legacyReplayScreen) {
                replayScreen = (class_437) selectReplayScreen.getJavaClass().getConstructor(class_437.class)
                    .newInstance(titleScreen);
            } else {
                replayScreen = (class_437) selectReplayScreen.getJavaClass().getConstructor(class_437.class, Path.class)
                    .newInstance(titleScreen, getReplayFolder());
            }

            MinecraftHelper.openScreen(replayScreen);
        } catch (Exception exception) {
            // Any reflective failure, such as a missing constructor or a failed instantiation, is
            // printed and no screen is opened.
            exception.printStackTrace();
        }
    }

    public static Path getReplayFolder() {
        if (!flashbackLoaded || integrationDisabled) {
            return null;
        }
        try {
            // The isPresent check means a method that was not found is never invoked, and the
            // result is then null.
            return FlashbackHandles.replayFolderMethod.isPresent()
                ? (Path) FlashbackHandles.replayFolderMethod.invokeForResult() : null;
        } catch (LinkageError error) {
            disableOnError(error);
            return null;
        }
    }

    private static void disableOnError(LinkageError error) {
        // Only the first failure is logged; later errors return early through the flag check in
        // each query.
        if (!integrationDisabled) {
            integrationDisabled = true;
            log.error("Flashback integration disabled: its classes failed to load", error);
        }
    }
}
