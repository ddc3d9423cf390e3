/*
 * Detects, on Windows only, whether any DLL from a fixed list is loaded into this process or any
 * executable from a fixed list is running. detectCaptureTool hands findCaptureTool a Kernel32
 * module check and the Toolhelp process listing. findCaptureTool tests every DLL name first and
 * scans process names only after that, returning a short text for the first hit or null. Off
 * Windows, or when any Throwable escapes the native calls, the result is null.
 */
package net.selvotro.feather;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Tlhelp32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class CaptureToolDetector {
   private static final Logger logger = LoggerFactory2.createAllLevelLogger("CaptureHooks");
   private static final List<String> hookModules = Arrays.asList("medal-hook64.dll", "graphics-hook64.dll");
   private static final List<String> captureProcesses = Arrays.asList("medal.exe", "obs64.exe", "obs32.exe");

   private CaptureToolDetector() {
   }

   @Nullable
   public static String detectCaptureTool() {
      if (!Platform2.isWindows()) {
         return null;
      } else {
         try {
            // A non-null handle means that DLL is already loaded into this process.
            return findCaptureTool((module) -> {
               return Kernel32.INSTANCE.GetModuleHandle(module) != null;
            }, CaptureToolDetector::listProcessNames);
         } catch (Throwable throwable) {
            logger.error("Capture tool check failed; fullscreen mode left as set", throwable);
            return null;
         }
      }
   }

   @Nullable
   static String findCaptureTool(Predicate<String> moduleLoaded, Supplier<List<String>> processNames) {
      for (String hook : hookModules) {
         if (moduleLoaded.test(hook)) {
            return hook + " loaded";
         }
      }

      for (String process : processNames.get()) {
         // Names are lowercased with Locale.ROOT so the match ignores case whatever the user's
         // locale, while the returned text keeps the snapshot's own spelling of the name.
         if (captureProcesses.contains(process.toLowerCase(Locale.ROOT))) {
            return process + " running";
         }
      }

      return null;
   }

   private static List<String> listProcessNames() {
      WinNT.HANDLE snapshot = Kernel32.INSTANCE.CreateToolhelp32Snapshot(Tlhelp32.TH32CS_SNAPPROCESS, new WinDef.DWORD(0L));
      if (WinBase.INVALID_HANDLE_VALUE.equals(snapshot)) {
         logger.warn("CreateToolhelp32Snapshot failed (error {})", Kernel32.INSTANCE.GetLastError());
         // An empty list only means no process can match, because module hits were already checked
         // before the listing runs.
         return Collections.emptyList();
      } else {
         try {
            List<String> names = new ArrayList<>();
            Tlhelp32.PROCESSENTRY32.ByReference entry = new Tlhelp32.PROCESSENTRY32.ByReference();

            for(boolean more = Kernel32.INSTANCE.Process32First(snapshot, entry); more; more = Kernel32.INSTANCE.Process32Next(snapshot, entry)) {
               names.add(Native.toString(entry.szExeFile));
            }

            return names;
         } finally {
            // The snapshot handle is closed in finally, even if enumeration throws.
            Kernel32.INSTANCE.CloseHandle(snapshot);
         }
      }
   }
}
