/*
 * Reaches the optional flashback mod only through reflection. The static initializer records once
 * whether the mod is loaded, picks the replay-selection screen class name from the mod's version,
 * and caches that class lookup. openReplayScreen builds the screen with the constructor that
 * matches that choice and shows it, fetching the replay folder from the mod when the newer
 * constructor needs it. isReplayViewer checks a property key instead of the mod.
 */
package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

public class FlashbackCompat {

    private static final ReflectClass replayScreenClass;
    private static final boolean flashbackLoaded;
    /**
     * Stays false when the mod is absent or its version fails to parse, which selects the newer
     * class and its two-argument constructor.
     */
    private static boolean useLegacyScreen = false;

    static {
        String className = "com.moulberry.flashback.screen.select_replay.SelectReplayScreen";

        flashbackLoaded = FabricLoader.getInstance().isModLoaded("flashback");
        if (flashbackLoaded) {
            FeatherLog.FeatherLogger.info("FlashbackMod", "Flashback detected");
            ModContainer container = FabricLoader.getInstance().getModContainer("flashback").get();
            Version version = container.getMetadata().getVersion();
            try {
                // Below 0.13.0 the screen lives in the old package and takes one argument. For
                // example, 0.12.5 compares negative and switches to the legacy path.
                useLegacyScreen = version.compareTo(Version.parse("0.13.0")) < 0;
                if (useLegacyScreen) {
                    className = "com.moulberry.flashback.screen.SelectReplayScreen";
                }
            } catch (VersionParsingException ignored) {}
        }

        // Looked up even when the mod is absent; openReplayScreen guards on flashbackLoaded and on
        // a null type.
        replayScreenClass = ReflectClass.forClass(className, "none", false);
    }

    public static boolean isFlashbackLoaded() {
        return flashbackLoaded;
    }

    public static boolean isReplayViewer() {
        if (class_310.method_1551().field_1687 == null) return false;
        try {
            return class_310.method_1551().field_1687.field_3727.method_2879().properties().containsKey("IsReplayViewer");
        } catch (Throwable t) {
            // Any failure while reading the property is reported and treated as "not a replay
            // viewer".
            Assert.fail("Unexpected, but handled crash: {}", t);
            return false;
        }
    }

    public static void openReplayScreen() {
        if (!flashbackLoaded || replayScreenClass.getType() == null) return;
        try {
            class_437 screen;
            class_442 parent = new class_442();
            if (useLegacyScreen) {
                screen = (class_437) replayScreenClass.getType().getConstructor(class_437.class).newInstance(parent);
            } else {
                screen = (class_437) replayScreenClass.getType().getConstructor(class_437.class, java.nio.file.Path.class).newInstance(parent, getReplayFolder());
            }
            class_310.method_1551().method_1507(screen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static java.nio.file.Path getReplayFolder() {
        ReflectedMethod method = ReflectedMethod.create(
            ReflectClass.forClass("com.moulberry.flashback.Flashback", "none", false),
            "getReplayFolder", "none", false
        );
        return method.isAvailable() ? (java.nio.file.Path) method.invokeObject() : null;
    }
}
