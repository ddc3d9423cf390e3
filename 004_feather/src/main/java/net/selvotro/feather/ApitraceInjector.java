/*
 * Injects an apitrace OpenGL wrapper DLL into the running process so its GL calls get traced. It
 * reads the apitrace install location from APITRACE_HOME and creates an "apitrace" folder under
 * the working directory. It then runs the tool's inject.exe against this process's PID with that
 * folder as the child's working directory. init does nothing, so only injectIntoApitrace has an
 * effect.
 */
package net.selvotro.feather;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

public class ApitraceInjector {
   private static final Logger logger = DevLog.getLogger("Apitrace");

   public static void init() {
   }

   public static void injectIntoApitrace() {
      String apitracePath = System.getenv("APITRACE_HOME");
      // A missing or whitespace-only APITRACE_HOME skips injection and ends at the warning below.
      if (apitracePath != null && !apitracePath.trim().isEmpty()) {
         File injectedDir = Paths.get(System.getProperty("user.dir")).resolve("apitrace").toFile();
         // mkdirs runs only when the folder is absent, and a false result stops here before any
         // process is launched.
         if (!injectedDir.exists() && !injectedDir.mkdirs()) {
            logger.error("Failed to create directory: " + injectedDir);
            return;
         }

         Path injectExe = Paths.get(apitracePath, "bin", "inject.exe");
         Path dll = Paths.get(apitracePath, "lib", "wrappers", "opengl32.dll");
         long pid = getCurrentPid();
         ProcessBuilder pb = new ProcessBuilder(injectExe.toString(), "--dll", dll.toString(), "--pid", Long.toString(pid));
         pb.directory(injectedDir);
         // The injector's stdout and stderr go straight to this process's console, so its own
         // messages show up in the game log output.
         pb.inheritIO();

         try {
            Process process = pb.start();
            // The wait is capped at one second and the injector is not killed on timeout, so
            // injection may still be in progress when this method returns.
            boolean finished = process.waitFor(1L, TimeUnit.SECONDS);
            if (!finished) {
               logger.warn("Injection process is still running after timeout");
            }
         } catch (IOException | InterruptedException e) {
            logger.error("DLL injection failed", e);
         }

         return;
      }

      logger.warn("APITRACE_HOME is not set");
   }

   private static long getCurrentPid() {
      return ProcessHandle.current().pid();
   }
}
