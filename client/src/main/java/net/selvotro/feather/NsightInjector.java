/*
 * Finds NVIDIA Nsight Graphics' injection library under Program Files, loads it through JNA and
 * asks it to inject into the current process so that later frames can be captured. All state is
 * static and shared: inject keeps the library, installation and activity and sets injected, and
 * captureNextFrame acts only once injected is true. removeHooks only clears the flag, so a later
 * inject call repeats the whole search and load. Injection is attempted only on Windows.
 */
package net.selvotro.feather;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import net.selvotro.feather.renderer.debug.nsight.NGFX;

import org.apache.logging.log4j.Logger;

public final class NsightInjector {
  private static final Logger LOG = LoggerFactory2.createAllLevelLogger("Nsight");
  private static final String INJECTION_DLL_NAME = "NGFX_Injection.dll";
  /**
   * Becomes true only after InjectToProcess returns 0; while it is true, inject returns at once.
   */
  private static boolean injected;
  private static NGFX ngfx;
  private static NGFX.Installation installation;
  private static NGFX.Activity activity;

  public static boolean inject() {
    if (injected)
      return true;

    if (!Platform2.isWindows())
      return false;

    Path dll = findInjectionDll();
    if (dll == null)
      return false;

    ngfx = Native.load(dll.toString(), NGFX.class);
    IntByReference nInst = new IntByReference();
    // Enumeration uses count-then-fill: the call with null only sets the count, and a second call
    // fills an array of that size. A count of zero means no installation, so inject gives up.
    ngfx.NGFX_Injection_EnumerateInstallations(nInst, null);
    if (nInst.getValue() == 0)
      return false;

    // Only the first enumerated installation is used.
    installation = ((NGFX.Installation[]) (new NGFX.Installation()).toArray(nInst.getValue()))[0];
    ngfx.NGFX_Injection_EnumerateInstallations(nInst, installation);

    IntByReference nAct = new IntByReference();
    ngfx.NGFX_Injection_EnumerateActivities(installation, nAct, null);
    NGFX.Activity[] acts = (NGFX.Activity[]) (new NGFX.Activity()).toArray(nAct.getValue());
    ngfx.NGFX_Injection_EnumerateActivities(installation, nAct, acts[0]);
    // The first activity whose type field equals 1 is chosen; if there is none, inject returns
    // false without injecting.
    activity = Arrays.stream(acts)
            .filter(a -> a.type == 1)
            .findFirst()
            .orElse(null);
    if (activity == null)
      return false;

    int r = ngfx.NGFX_Injection_InjectToProcess(installation, activity);
    injected = r == 0;
    if (injected) {
      LOG.info("Injection successful");
      LOG.info(
              "Installation: {}.{}.{}, {}",
              installation.versionMajor,
              installation.versionMinor,
              installation.versionPatch,
              installation.installationPath
      );
      if (activity != null) {
        LOG.info("Activity: " + activity.description);
        LOG.info("Activity type: " + activity.type);
      }
    } else {
      LOG.info("Injection failed");
    }

    return injected;
  }

  public static void captureNextFrame() {
    if (injected)
      ngfx.NGFX_Injection_ExecuteActivityCommand();
  }

  public static boolean isInjected() {
    return injected;
  }

  public static void removeHooks() {
    injected = false;
  }

  private static Path findInjectionDll() {
    Path base = Paths.get(System.getenv("ProgramFiles"), "NVIDIA Corporation");
    if (!Files.isDirectory(base))
      return null;

    // Any os.arch containing "64", such as "amd64", selects the x64 library folder; anything else
    // selects x86.
    String arch = System.getProperty("os.arch").toLowerCase(Locale.ROOT).contains("64") ? "x64" : "x86";
    try (DirectoryStream<Path> gfxDirs = Files.newDirectoryStream(base, "Nsight Graphics*")) {
      for (Path gfx : gfxDirs) {
        Path sdks = gfx.resolve("SDKs");
        if (!Files.isDirectory(sdks))
          continue;

        try (DirectoryStream<Path> sdkRoots = Files.newDirectoryStream(sdks, "NsightGraphicsSDK*")) {
          for (Path sdkRoot : sdkRoots) {
            List<Path> versions = new ArrayList<>();
            try (DirectoryStream<Path> subs = Files.newDirectoryStream(sdkRoot)) {
              for (Path sub : subs) {
                if (Files.isDirectory(sub))
                  versions.add(sub);
              }
            }

            // Newest version first
            versions.sort((a, b) -> {
              String[] va = a.getFileName().toString().split("\\.");
              String[] vb = b.getFileName().toString().split("\\.");
              int n = Math.max(va.length, vb.length);
              for (int i = 0; i < n; i++) {
                int ia = (i < va.length) ? parseVersionPart(va[i]) : 0;
                int ib = (i < vb.length) ? parseVersionPart(vb[i]) : 0;
                if (ia != ib)
                  return Integer.compare(ib, ia);
              }

              return 0;
            });

            for (Path ver : versions) {
              // The preferred layout is version/lib/arch/NGFX_Injection.dll, and the newest
              // version that holds a regular file there wins.
              Path dll = ver.resolve("lib").resolve(arch).resolve("NGFX_Injection.dll");
              if (Files.isRegularFile(dll)) {
                return dll;
              }
            }

            // Fallback: walk the whole SDK root and return the first entry with that name in any
            // letter case, whatever its architecture folder.
            try (Stream<Path> walk = Files.walk(sdkRoot)) {
              Optional<Path> found = walk.filter(p -> p.getFileName().toString()
                              .equalsIgnoreCase("NGFX_Injection.dll"))
                      .findFirst();
              if (found.isPresent())
                return found.get();
            }
          }
        }
      }
    } catch (IOException ioException) {
      // Unreadable directories count as no installation
    }

    return null;
  }

  /**
   * Non-numeric parts such as "beta" count as 0 in the version comparison.
   */
  private static int parseVersionPart(String s) {
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
