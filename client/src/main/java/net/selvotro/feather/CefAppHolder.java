/*
 * Builds the CefApp once, when the injector constructs this singleton, and hands out clients from
 * it. The settings fix the locale and language, put the injected version into the user-agent
 * product and write cef.log into the injected directory. When WishFlags reports debug mode, they
 * also add debug logging and a remote debugging port.
 */
package net.selvotro.feather;

import java.nio.file.Paths;

import net.selvotro.fcef.CefApp;
import net.selvotro.fcef.CefClient;
import net.selvotro.fcef.CefSettings;
import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

/**
 * This class is responsible for initializing the CefApp instance.
 */
@Singleton
class CefAppHolder {

    private final CefApp app;
    private final boolean hardwareAccelerated;

    @Inject
    CefAppHolder(@FeatherModule2.CacheDir String logDirectory, @FeatherModule3.VersionHashQualifier String version) {
        CefSettings.Builder builder = CefSettings.builder()
            .locale("en-US")
            .acceptLanguage("en-US,en")
            .userAgentProduct("Feather/" + version)
            .hardwareAcceleration(readHardwareAccelOverride())
            .logFile(Paths.get(logDirectory).resolve("cef.log"));
        if (WishFlags.isDebug()) {
            builder.logSeverity(CefSettings.CefLogSeverity.DEBUG).remoteDebuggingPort(9222);
        }
        CefApp app = CefApp.getInstance(builder.build());

        // Only status 1 counts as accelerated. The status is read once here, and
        // isHardwareAccelerated returns this stored value.
        hardwareAccelerated = app.getHardwareAccelerationStatus() == 1;
        this.app = app;
    }

    private static boolean readHardwareAccelOverride() {
        // Only the exact string "false" disables acceleration. An unset property, "true" or any
        // other value, such as "no", yields true.
        String raw = System.getProperty("feather.overrideHardwareAccel", "");
        boolean enable = "true".equals(raw);
        if (!enable && !"false".equals(raw)) {
            enable = true;
        }
        return enable;
    }

    public boolean isHardwareAccelerated() {
        return this.hardwareAccelerated;
    }

    CefClient createClient() {
        return this.app.createClient();
    }

}
