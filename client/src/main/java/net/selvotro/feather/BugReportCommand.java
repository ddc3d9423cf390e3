/*
 * Builds a diagnostic ZIP for the featherbugreport chat command. execute gathers candidate paths
 * from the game directory: three option files at its root, plus reportable files under four
 * subdirectories. It also renders a system-info text and an optional mod-list text, and hands all
 * of them to writeZip. writeZip writes the two texts first, then each file under its game-relative
 * path. Progress and results go to the chat HUD through sendChatMessage and sendOpenFolderMessage.
 * A failure creating the target folder or the ZIP stops the command with an error message instead
 * of throwing.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2IntMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1041;
import net.minecraft.class_124;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

@Singleton
public class BugReportCommand extends CommandBase implements Marker4 {

  private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("BugReport");

  /**
   * Extensions are compared exactly as FilenameUtils returns them, so case matters: app.LOG and
   * latest.log.gz (extension gz) are both left out. zip is absent too, which keeps an earlier
   * bugreport.zip in the walked feather directory out of the new report.
   */
  private static final Set<String> REPORT_EXTENSIONS = Set.of(
    "txt", "json", "properties", "log", "cfg", "toml"
  );
  /**
   * 10 × 1024 × 1024 = 10,485,760 bytes; a file of exactly that size is still included.
   */
  private static final long MAX_REPORT_FILE_SIZE = 10 * 1024 * 1024; // 10 MB
  /**
   * Passed to Files.walk, where the starting directory is depth 0: logs/a/b/c/d/x.log is depth 5
   * and kept, while anything one level deeper is not visited.
   */
  private static final int MAX_WALK_DEPTH = 5;

  /**
   * Each is walked recursively under the game directory; a missing one is skipped without a
   * message.
   */
  private static final List<String> DIRECTORIES_TO_ZIP = List.of(
    "logs", "crash-reports", "config", "feather"
  );

  /**
   * Only looked up at the game directory's root, never searched for elsewhere.
   */
  private static final List<String> OPTION_FILES_TO_ZIP = List.of(
    "options.txt", "optionsof.txt", "optionsshaders.txt"
  );

  @Inject
  public BugReportCommand() {
    super("featherbugreport");
    // Registration happens on construction, so each instance built adds one listener; the
    // singleton scope keeps that to one per injector.
    CommandListener.commandEvent.register(this::register);
  }

  @Override
  public void execute(@NotNull String[] args) {
    // Every collected path is resolved against this directory, and writeZip drops any path that is
    // not under it.
    File gameDirectory = class_310.method_1551().field_1697;
    Path gameDir = gameDirectory.toPath();

    sendInfoMessage("Generating bug report...");

    List<Path> filesToZip = new ArrayList<>();

    for (String fileName : OPTION_FILES_TO_ZIP) {
      Path file = gameDir.resolve(fileName);
      // Missing option files are skipped, so an install without them still gets a report.
      if (Files.isRegularFile(file)) {
        filesToZip.add(file);
      }
    }

    for (String dirName : DIRECTORIES_TO_ZIP) {
      Path dir = gameDir.resolve(dirName);
      if (Files.isDirectory(dir)) {
        collectFiles(dir, filesToZip);
      }
    }

    // Both texts are built before the ZIP is opened; buildModList returns null when there is no
    // mods directory, which writeZip takes as leaving out mod-list.txt.
    String systemInfo = buildSystemInfo();
    String modList = buildModList(FeatherPaths.getModsDir());

    Path featherDir = gameDir.resolve("feather");
    // The folder must exist for the FileOutputStream in writeZip; if it cannot be made, the
    // command stops before anything is written.
    if (!Files.isDirectory(featherDir)) {
      try {
        Files.createDirectories(featherDir);
      } catch (IOException e) {
        sendErrorMessage("Failed to create feather directory: " + e.getMessage());
        return;
      }
    }

    Path zipPath = featherDir.resolve("bugreport.zip");
    try {
      // An existing bugreport.zip is truncated and replaced, because FileOutputStream opens
      // without append.
      writeZip(filesToZip, gameDir, zipPath, systemInfo, modList);
    } catch (IOException e) {
      LOGGER.error("Failed to create bug report ZIP", e);
      sendErrorMessage("Failed to create bug report: " + e.getMessage());
      return;
    }

    // A failure reading the size leaves zipSize at 0, which only affects the log line.
    long zipSize = 0;
    try {
      zipSize = Files.size(zipPath);
    } catch (IOException ignored) {}

    LOGGER.info("Bug report created: {} ({} files, {} bytes)", zipPath, filesToZip.size(), zipSize);

    // The count is the number of collected paths, so it includes any file that writeZip later
    // skipped.
    sendOpenFolderMessage("Bug report saved to feather/bugreport.zip (" + filesToZip.size() + " files)", zipPath);
  }

  /**
   * Appends to out each regular, reportable file found within MAX_WALK_DEPTH of dir. The two
   * exceptions caught here are logged rather than thrown, so one unreadable directory does not
   * stop the report.
   */
  private void collectFiles(Path dir, List<Path> out) {
    try (Stream<Path> stream = Files.walk(dir, MAX_WALK_DEPTH)) {
      stream
        .filter(Files::isRegularFile)
        .filter(this::isReportableFile)
        .forEach(out::add);
    } catch (IOException e) {
      LOGGER.warn("Failed to walk directory {}: {}", dir, e.getMessage());
    } catch (SecurityException e) {
      LOGGER.warn("No access to directory {}: {}", dir, e.getMessage());
    }
  }

  /**
   * The extension is checked first, so the size lookup runs only for candidate types; a file whose
   * size cannot be read is excluded.
   */
  private boolean isReportableFile(Path path) {
    String ext = FilenameUtils.getExtension(path.getFileName().toString());
    if (!REPORT_EXTENSIONS.contains(ext)) return false;
    try {
      return Files.size(path) <= MAX_REPORT_FILE_SIZE;
    } catch (IOException e) {
      return false;
    }
  }

  private static void writeZip(List<Path> files, Path gameDir, Path zipPath,
                                String systemInfo, String modList) throws IOException {
    // One 8 KiB buffer is reused for every file entry.
    byte[] buffer = new byte[8192];
    // Closing the stream through try-with-resources finishes the last entry and writes the ZIP's
    // central directory.
    try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipPath.toFile()))) {
      writeEntry(zipOut, "system-info.txt", systemInfo);
      if (modList != null) {
        writeEntry(zipOut, "mod-list.txt", modList);
      }
      for (Path filePath : files) {
        // Path.startsWith compares whole name elements, so a sibling directory such as game-old
        // does not count as inside game.
        if (!filePath.startsWith(gameDir)) {
          LOGGER.warn("Skipping file outside game directory: {}", filePath);
          continue;
        }
        File file = filePath.toFile();
        // A file deleted between collection and this point is skipped without an entry.
        if (!file.isFile()) continue;
        // Entry names use forward slashes on every platform: on Windows, gameDir\logs\latest.log
        // becomes logs/latest.log.
        String relativePath = gameDir.relativize(filePath).toString().replace(File.separatorChar, '/');
        // Each file gets its own stream; an IOException is logged and the loop moves to the next
        // file instead of aborting the ZIP.
        try (FileInputStream fis = new FileInputStream(file)) {
          zipOut.putNextEntry(new ZipEntry(relativePath));
          int length;
          // read returns -1 at end of file; each pass copies up to 8192 bytes.
          while ((length = fis.read(buffer)) >= 0) {
            zipOut.write(buffer, 0, length);
          }
        } catch (IOException e) {
          LOGGER.warn("Failed to add file to ZIP: {}: {}", relativePath, e.getMessage());
          // continue with other files
        }
      }
    }
  }

  /**
   * Leaves the entry open; the next putNextEntry or closing the stream completes it. content must
   * be non-null.
   */
  private static void writeEntry(ZipOutputStream zipOut, String name, String content) throws IOException {
    zipOut.putNextEntry(new ZipEntry(name));
    zipOut.write(content.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Each section after the header sits in its own try, so a failure is written into the text as a
   * parenthesised message and later sections still run. The OS, Java, memory and CPU lines have no
   * such guard.
   */
  private static String buildSystemInfo() {
    StringBuilder sb = new StringBuilder();
    sb.append("=== Wish Bug Report ===\n\n");

    sb.append("--- Wish ---\n");
    try {
      sb.append("Build kind: ").append("rhi").append("\n");
      sb.append("Git ref: ").append("babb219e").append("\n");
      sb.append("Build channel: ").append(BuildInfo.buildType).append("\n");
    } catch (Exception e) {
      sb.append("(Failed to retrieve Wish version: ").append(e.getMessage()).append(")\n");
    }

    sb.append("\n--- System ---\n");
    sb.append("OS: ").append(System.getProperty("os.name")).append(" ")
      .append(System.getProperty("os.version")).append(" (")
      .append(System.getProperty("os.arch")).append(")\n");
    sb.append("Java: ").append(System.getProperty("java.version")).append(" (")
      .append(System.getProperty("java.vendor")).append(")\n");
    Runtime rt = Runtime.getRuntime();
    // Integer division truncates: 536,870,912 bytes gives 512, and 536,870,911 gives 511.
    long maxMB = rt.maxMemory() / (1024 * 1024);
    long totalMB = rt.totalMemory() / (1024 * 1024);
    long freeMB = rt.freeMemory() / (1024 * 1024);
    // Used is the allocated heap minus its free part; heap not yet allocated up to the max is not
    // counted.
    sb.append("Memory: ").append(totalMB - freeMB).append("MB used / ")
      .append(totalMB).append("MB allocated / ")
      .append(maxMB).append("MB max\n");
    sb.append("CPUs: ").append(rt.availableProcessors()).append("\n");
    sb.append("CPU: ").append(GpuInfo.getCpuInfo()).append("\n");

    sb.append("\n--- Minecraft ---\n");
    try {
      class_310 mc = class_310.method_1551();
      sb.append("Version: ").append(mc.method_1515()).append("\n");
      sb.append("GPU: ").append(GpuInfo.getRenderer()).append("\n");
      sb.append("OpenGL: ").append(GpuInfo.getVersion()).append("\n");
      sb.append("GPU Vendor: ").append(GpuInfo.getVendor()).append("\n");
    } catch (Exception e) {
      sb.append("(Failed to retrieve MC info: ").append(e.getMessage()).append(")\n");
    }

    sb.append("\n--- GL Limits ---\n");
    try {
      // Only the OpenGL backend reads the limit cache; otherwise a single note line is written.
      // The atlas page size below is appended in both cases.
      if (DebugFlags.isOpenGl()) {
        Int2IntMap limits = GlLimits.getLimitCache();
        for (Int2IntMap.Entry entry : limits.int2IntEntrySet()) {
          // Each cached key is printed under its GlEnumNames name, followed by its cached value.
          sb.append(GlEnumNames.getEnumName(entry.getIntKey()))
            .append(": ").append(entry.getIntValue()).append("\n");
        }
        sb.append("OpenGL version (parsed): ").append(GlLimits.getGlVersion()).append("\n");
      } else {
        sb.append("(Vulkan backend - OpenGL limits not applicable)\n");
      }
      sb.append("Max atlas page size: ").append(TextureSizeLimits.getLimit()).append("\n");
    } catch (Exception e) {
      sb.append("(Failed to query GL limits: ").append(e.getMessage()).append(")\n");
    }

    sb.append("\n--- Display ---\n");
    try {
      class_310 mc = class_310.method_1551();
      class_1041 window = mc.method_22683();
      sb.append("Window: ").append(window.method_4480()).append("x").append(window.method_4507()).append("\n");
      sb.append("Framebuffer: ").append(window.method_4489()).append("x").append(window.method_4506()).append("\n");
      sb.append("GUI scale: ").append(window.method_4495()).append("\n");
    } catch (Exception e) {
      sb.append("(Failed to query display info: ").append(e.getMessage()).append(")\n");
    }

    return sb.toString();
  }

  /**
   * Lists only the file names directly inside modsDir, not subfolders, sorted case-insensitively:
   * b.jar and A.jar come out as A.jar then b.jar. Returns null when modsDir is not a directory.
   */
  private static String buildModList(Path modsDir) {
    if (!Files.isDirectory(modsDir)) {
      return null;
    }

    StringBuilder sb = new StringBuilder();
    sb.append("=== Installed Mods ===\n\n");

    try (Stream<Path> stream = Files.list(modsDir)) {
      stream
        .filter(Files::isRegularFile)
        .map(p -> p.getFileName().toString())
        .sorted(String.CASE_INSENSITIVE_ORDER)
        .forEach(name -> sb.append(name).append("\n"));
    } catch (IOException e) {
      // A listing failure is recorded in the text; the header and any names already appended are
      // kept.
      sb.append("(Failed to list mods: ").append(e.getMessage()).append(")\n");
    }

    return sb.toString();
  }

  private static void sendInfoMessage(String text) {
    sendChatMessage(text, MessageLevel.INFO);
  }

  private static void sendErrorMessage(String text) {
    sendChatMessage(text, MessageLevel.ERROR);
  }

  /**
   * Puts a clickable button after the text whose click event opens the ZIP's parent folder, not
   * the file itself.
   */
  private static void sendOpenFolderMessage(String text, Path filePath) {
    class_5250 message = TextUtils.literal("[Wish] " + text + " ");

    class_5250 openButton = TextUtils.literal("[Open Folder]");
    class_2583 openStyle = openButton.method_10866()
      .method_10982(true)
      .method_27703(class_5251.method_27718(class_124.field_1060))
      .method_10958(ClickEvents.openFile(filePath.getParent().toString()));
    openButton.method_10862(openStyle);

    message.method_10852(openButton);
    ChatUtil.sendChatMessage(MinecraftHelper.getChatHud(), message);
  }

  /**
   * Only ERROR changes the message style; INFO is sent as plain text.
   */
  enum MessageLevel {
    INFO,
    ERROR
  }

  /**
   * Prefixes every message with [Wish]. For ERROR, the style is derived from the message's own
   * current style plus a formatting constant before sending.
   */
  private static void sendChatMessage(String text, MessageLevel type) {
    class_5250 message = TextUtils.literal("[Wish] " + text);
    if (type == MessageLevel.ERROR) {
      class_2583 errorStyle = message.method_10866()
        .method_10982(true)
        .method_27703(class_5251.method_27718(class_124.field_1061));
      message.method_10862(errorStyle);
    }

    ChatUtil.sendChatMessage(MinecraftHelper.getChatHud(), message);
  }
}
