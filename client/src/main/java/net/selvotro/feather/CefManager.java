package net.selvotro.feather;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.selvotro.fcef.CefApp;
import net.selvotro.fcef.CefClient;
import net.selvotro.fcef.CefSettings;
import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

import org.apache.logging.log4j.Logger;

@Singleton
class CefManager {

    static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("WishCef");

    /** Name of the marker file, in the feather folder of the game directory. */
    private static final String SOFTWARE_FALLBACK_MARKER = "cef-software-fallback";

    private final CefApp cefApp;
    private final boolean hardwareAccelerated;

    @Inject
    CefManager(@FeatherModule2.CacheDir String dataDirectory,
                @FeatherPathModule.AssetVersion String version) {
        final CefSettings.Builder settingsBuilder = CefSettings
                .builder()
                .locale("en-US")
                .acceptLanguage("en-US,en")
                .userAgentProduct("Feather/" + version)
                .hardwareAcceleration(resolveHardwareAccelOverride())
                .logFile(Paths.get(dataDirectory).resolve("cef.log"));

        // Debug mode adds DEBUG log severity and the remote debugging port 9222.
        if (FeatherFlags.isDebugMode()) {
            settingsBuilder
                    .logSeverity(CefSettings.CefLogSeverity.DEBUG)
                    .remoteDebuggingPort(9222);
        }

        // Suppress GL debug during CEF init.
        GlDebugCallback.suspendErrors();
        final CefApp instance = CefApp.getInstance(settingsBuilder.build());
        GlDebugCallback.resumeErrors();
        // Only a status of exactly 1 counts as accelerated. Any other value reads as false.
        hardwareAccelerated = instance.getHardwareAccelerationStatus() == 1;
        cefApp = instance;
    }

    /**
     * "true" gives true and "false" gives false. Any other value, including the unset default "",
     * also gives true, so acceleration is off only when the property is exactly "false".
     */
    private static boolean resolveHardwareAccelOverride() {
        final String raw = System.getProperty("feather.overrideHardwareAccel", "");
        final boolean boolDefault = "true".equals(raw);
        if (!boolDefault && !"false".equals(raw)) {
            return true;
        }
        return boolDefault;
    }

    /**
     * True when the override property turns hardware acceleration off.
     */
    static boolean needsSoftwareFallback() {
        return !resolveHardwareAccelOverride();
    }

    public boolean isHardwareAccelerated() {
        return hardwareAccelerated;
    }

    CefClient createClient() {
        return cefApp.createClient();
    }

    /**
     * True once the CEF app is up, so clients can be created. The app is started with this
     * manager, so this holds from construction on.
     */
    boolean isClientReady() {
        return cefApp != null;
    }

    /** The out-of-process browser host. */
    BrowserHost getHost() {
        return GuiceServices.getInstance(BrowserHost.class);
    }

    /**
     * True when the browser host has a session, whether it has connected yet or is still starting.
     */
    boolean isAvailableOrPending() {
        return getHost().isAvailable();
    }

    /**
     * Records in a marker file that accelerated rendering failed, with the reason as its content.
     * A failure to write is logged and otherwise ignored.
     */
    static void writeSoftwareFallbackMarker(String reason) {
        Path marker = FeatherPaths.getGameDir().resolve("feather").resolve(SOFTWARE_FALLBACK_MARKER);
        try {
            Files.createDirectories(marker.getParent());
            Files.write(marker, reason.getBytes(StandardCharsets.UTF_8));
            LOGGER.warn("Wrote the CEF software fallback marker: {}", reason);
        } catch (IOException exception) {
            LOGGER.warn("Couldn't write the CEF software fallback marker", exception);
        }
    }
}
