package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The selected resource packs, stored in the active profile's options rather than the game-wide ones.
 */
public final class ProfilePackSelection {
  /**
   * System property naming the active profile's options file.
   */
  public static final String PROFILE_OPTIONS_FILE_PROPERTY = "wish.profileOptionsFile";

  private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ProfilePackSelection");

  private static final String RESOURCE_PACKS_KEY = "resourcePacks";
  private static final String INCOMPATIBLE_RESOURCE_PACKS_KEY = "incompatibleResourcePacks";

  private static final Gson GSON = new Gson();

  private ProfilePackSelection() {

  }

  /**
   * The active profile's options file, or null when the launch carries none.
   */
  @Nullable
  private static Path resolveOptionsFile() {
    // An unset or empty property turns both load and save into no-ops.
    String configured = System.getProperty(PROFILE_OPTIONS_FILE_PROPERTY);
    if (configured == null || configured.isEmpty()) {
      return null;
    }
    try {
      return Paths.get(configured);
    } catch (InvalidPathException e) {
      LOGGER.warn("Ignoring an invalid {} value", PROFILE_OPTIONS_FILE_PROPERTY, e);
      return null;
    }
  }

  /**
   * Replaces the given lists with the profile's own selection when the launch carries its options
   * file and the file already stores one, leaving them untouched otherwise.
   */
  public static void load(List<String> selected, List<String> incompatible) {
    Path file = resolveOptionsFile();
    // Without the file the shared selection is kept.
    if (file == null || !Files.isRegularFile(file)) {
      return;
    }
    try {
      List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
      List<String> ownSelected = readPackList(lines, RESOURCE_PACKS_KEY);
      List<String> ownIncompatible = readPackList(lines, INCOMPATIBLE_RESOURCE_PACKS_KEY);
      // Each key is applied independently; a missing or unreadable key leaves that list as it was.
      if (ownSelected != null) {
        selected.clear();
        selected.addAll(ownSelected);
      }
      if (ownIncompatible != null) {
        incompatible.clear();
        incompatible.addAll(ownIncompatible);
      }
    } catch (IOException | RuntimeException e) {
      LOGGER.warn("Could not read the profile's resource pack selection; the shared one is used", e);
    }
  }

  /**
   * Writes the given lists into the profile's options file, preserving every other line.
   */
  public static void save(List<String> selected, List<String> incompatible) {
    Path file = resolveOptionsFile();
    if (file == null) {
      return;
    }
    try {
      List<String> lines = new ArrayList<>();
      if (Files.isRegularFile(file)) {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
          // Old pack lines are dropped and rewritten at the end; all other lines keep their order.
          if (!line.startsWith(RESOURCE_PACKS_KEY + ":")
              && !line.startsWith(INCOMPATIBLE_RESOURCE_PACKS_KEY + ":")) {
            lines.add(line);
          }
        }
      }
      // Stored as a JSON array, e.g. resourcePacks:["vanilla","file/x.zip"].
      lines.add(RESOURCE_PACKS_KEY + ":" + GSON.toJson(new ArrayList<>(selected)));
      lines.add(INCOMPATIBLE_RESOURCE_PACKS_KEY + ":" + GSON.toJson(new ArrayList<>(incompatible)));
      writeLines(file, lines);
    } catch (IOException | RuntimeException e) {
      LOGGER.warn("Could not save the profile's resource pack selection", e);
    }
  }

  /**
   * The pack list stored in the options, or null when the key has no readable line.
   */
  @Nullable
  static List<String> readPackList(List<String> lines, String key) {
    String prefix = key + ":";
    String found = null;
    // When the key appears more than once, the last line wins.
    for (String line : lines) {
      if (line.startsWith(prefix)) {
        found = line.substring(prefix.length()).trim();
      }
    }
    if (found == null) {
      return null;
    }
    try {
      String[] values = GSON.fromJson(found, String[].class);
      // A literal "null" value is treated the same as a missing key.
      return values == null ? null : new ArrayList<>(Arrays.asList(values));
    } catch (JsonParseException e) {
      LOGGER.warn("Ignoring an unreadable {} line in the profile's options", key, e);
      return null;
    }
  }

  private static void writeLines(Path file, List<String> lines) throws IOException {
    // The path is made absolute so that a bare file name still yields a parent directory to
    // create.
    Path parent = file.toAbsolutePath().getParent();
    if (parent != null) {
      Files.createDirectories(parent);
    }
    SafeFiles.writeLines(file, lines);
  }
}
