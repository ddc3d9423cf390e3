/*
 * Lists and loads mod profiles stored as .zip archives in a BLClient-Mod-Profiles folder under the
 * platform's Minecraft directory. The static initializer picks that folder for the current OS and
 * exposes one shared INSTANCE bound to it, while the package-private constructor accepts any
 * directory. listProfiles reports archive names without their extension. loadProfileConfigs opens
 * the chosen archive as a zip file system, reads its data.json, and hands the JSON object to
 * ProfileModuleParser to build the module configs.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BadlionProfileSource extends ExternalProfileImporter {

  private static final Path PROFILES_DIR;
  public static final ExternalProfileImporter INSTANCE;
  private final Path directory;

  BadlionProfileSource(Path directory) {
    super("Badlion");
    this.directory = directory;
  }

  @Override
  public List<String> listProfiles() throws IOException {
    // A missing folder yields an empty list rather than an IOException, so listing works before
    // any profile has been saved.
    if (Files.notExists(this.directory)) {
      return Collections.emptyList();
    }
    // The directory stream is closed by try-with-resources even when a filter or map step throws.
    try (Stream<Path> files = Files.list(this.directory)) {
      return files.filter(file -> Files.isRegularFile(file))
          .filter(path -> path.getFileName().toString().endsWith(".zip"))
          .map(
              path -> {
                String fileName = path.getFileName().toString();
                // Strips the four-character extension, so "pvp.zip" is listed as "pvp"; the sort
                // that follows makes the order alphabetical rather than file-system order.
                return fileName.substring(0, fileName.length() - ".zip".length());
              })
          .sorted()
          .collect(Collectors.toList());
    }
  }

  @Override
  protected Map<ModuleType, ModuleConfig> loadProfileConfigs(String profileName)
      throws Exception {
    Path profileFile =
        ExternalProfileImporter.resolveProfilePath(this.directory, profileName, ".zip");
    // A profile name with no matching archive is reported as a ProfileException, not as a
    // file-system error.
    if (Files.notExists(profileFile)) {
      throw new ProfileException("Profile not found");
    }
    JsonObject json;
    // The cast selects the newFileSystem(Path, ClassLoader) overload, which mounts the zip archive
    // itself; the archive is closed before parsing, so the JSON must be fully read inside this
    // block.
    try (FileSystem fs = FileSystems.newFileSystem(profileFile, (ClassLoader) null)) {
      Path dataPath = fs.getPath("data.json");
      // An archive with no data.json at its root is rejected as an empty profile.
      if (!Files.exists(dataPath)) {
        throw new ProfileException("Profile empty");
      }
      json = ExternalProfileImporter.readJsonFile(dataPath).getAsJsonObject();
    }
    return new ProfileModuleParser(json).buildConfigs();
  }

  static {
    Path minecraftDirectory;
    // The base folder is %APPDATA%\.minecraft on Windows, ~/Library/Application Support/minecraft
    // on macOS, and ~/.minecraft otherwise; the profile folder is resolved beneath it.
    if (Platform2.isWindows()) {
      minecraftDirectory = Paths.get(System.getenv("APPDATA"), ".minecraft");
    } else {
      String home = System.getProperty("user.home");
      if (Platform2.isMacOS()) {
        minecraftDirectory = Paths.get(home, "Library", "Application Support", "minecraft");
      } else {
        minecraftDirectory = Paths.get(home, ".minecraft");
      }
    }
    PROFILES_DIR = minecraftDirectory.resolve("BLClient-Mod-Profiles");
    INSTANCE = new BadlionProfileSource(PROFILES_DIR);
  }
}
