/*
 * Attaches the apitrace OpenGL wrapper to this running JVM. injectApitrace reads APITRACE_HOME,
 * makes an apitrace folder under the working directory, then starts the injector with the wrapper
 * DLL path and this process's PID. Each failed step is logged and the method returns without
 * throwing; noOp does nothing.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import net.selvotro.feather.FeatherLog.FeatherLogger;

public class Apitrace {
    public static void noOp() {}

    public static void injectApitrace() {
        var apitraceHome = System.getenv("APITRACE_HOME");
        if (apitraceHome == null || apitraceHome.trim().isEmpty()) {
            FeatherLogger.warn("Apitrace", "APITRACE_HOME is not set");
            return;
        }

        // The injector is started with this folder as its working directory; mkdirs is only tried
        // when the folder does not already exist.
        var outputDir = Paths.get(System.getProperty("user.dir")).resolve("apitrace").toFile();
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            FeatherLogger.error("Apitrace", "Failed to create directory: " + outputDir);
            return;
        }

        var inject = Paths.get(apitraceHome, "bin", "inject.exe");
        var opengl32 = Paths.get(apitraceHome, "lib", "wrappers", "opengl32.dll");
        long pid = getCurrentPid();

        var injector = new ProcessBuilder(
                inject.toString(),
                "--dll", opengl32.toString(),
                "--pid", Long.toString(pid)
        );

        injector.directory(outputDir);
        injector.inheritIO();

        try {
            Process process = injector.start();
            // Waits at most one second; on timeout the injector is left running and only a warning
            // is logged.
            if (!process.waitFor(1, TimeUnit.SECONDS)) {
                FeatherLogger.warn("Apitrace", "Injection process is still running after timeout");
            }
        } catch (IOException | InterruptedException ex) {
            FeatherLogger.errorFormatted("Apitrace", "DLL injection failed", ex);
        }
    }

    private static long getCurrentPid() {
        return ProcessHandle.current().pid();
    }
}
