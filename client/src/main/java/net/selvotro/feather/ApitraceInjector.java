/*
 * Launches inject.exe with the path of an opengl32.dll wrapper and this process's id, both tools
 * found under the APITRACE_HOME directory. injectApitrace checks the variable, creates a working
 * directory, starts the injector and waits briefly for it, logging every failure instead of
 * throwing.
 */
package net.selvotro.feather;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

public class ApitraceInjector {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("Apitrace");

    /**
     * Has no body; calling it only forces class initialization, which creates LOGGER.
     */
    public static void ensureLoaded() {
    }

    public static void injectApitrace() {
        String apiHome = System.getenv("APITRACE_HOME");
        if (apiHome == null || apiHome.trim().isEmpty()) {
            LOGGER.warn("APITRACE_HOME is not set");
            return;
        }
        // The injector runs in a subdirectory named apitrace under the current working directory,
        // created on demand.
        File workDirectory = Paths.get(System.getProperty("user.dir")).resolve("apitrace").toFile();
        if (!workDirectory.exists()) {
            if (!workDirectory.mkdirs()) {
                LOGGER.error("Failed to create directory: " + workDirectory);
                return;
            }
        }

        Path injectExe = Paths.get(apiHome, "bin", "inject.exe");
        Path oglWrapper = Paths.get(apiHome, "lib", "wrappers", "opengl32.dll");
        final long pid = currentProcessId();
        // The paths are not checked first; a missing inject.exe surfaces as an IOException from
        // start().
        ProcessBuilder pb = new ProcessBuilder(injectExe.toString(), "--dll", oglWrapper.toString(), "--pid", Long.toString(pid));
        pb.directory(workDirectory);
        pb.inheritIO();
        try {
            // Waits at most one second; an injector still running afterwards is logged but left
            // running, not stopped.
            boolean finished = pb.start().waitFor(1, TimeUnit.SECONDS);
            if (!finished) {
                LOGGER.warn("Injection process is still running after timeout");
            }
        } catch (IOException | InterruptedException e) {
            LOGGER.error("DLL injection failed", e);
        }
    }

    private static long currentProcessId() {
        return ProcessHandle.current().pid();
    }

}
