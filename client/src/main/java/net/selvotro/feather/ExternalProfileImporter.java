/*
 * Imports profiles from another client's files into this client's configuration. A subclass lists
 * the available profiles and converts one profile into per-module configs. importProfiles checks
 * each requested name, stages the converted configs in one transaction, saves them together and
 * then calls exactly one of its two callbacks. A ProfileException fails only its own profile and
 * the loop continues; any other exception, or a failure to list or save, ends the import with
 * every affected profile marked failed. The shared Gson reads profile JSON and writes counter
 * settings, with custom adapters for colors and anchored positions.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;

public abstract class ExternalProfileImporter {
  private static final Logger LOG = LoggerFactory2.createAllLevelLogger("ExternalProfileImporter");

  private final String profileType;

  protected ExternalProfileImporter(final String profileType) {
    this.profileType = profileType;
  }

  private static final Gson GSON = new GsonBuilder()
      .registerTypeAdapter(ColorSetting.class, new ChromaColorTypeAdapter())
      .registerTypeAdapter(AnchoredPosition.class, new HudElementConfigTypeAdapter())
      .create();

  public static JsonElement readJsonFile(Path path) throws IOException {
    try (final Reader reader = Files.newBufferedReader(path)) {
      return GSON.fromJson(reader, JsonElement.class);
    }
  }

  public abstract List<String> listProfiles() throws IOException;

  protected abstract Map<ModuleType, ModuleConfig> loadProfileConfigs(String name) throws Exception;

  public final void importProfiles(
      List<String> profiles,
      Configuration2 configuration,
      Consumer<FailedProfilesMessage> failure,
      Consumer<ImportResult> success
  ) {
    // failures collects per-profile errors, and prepared records the names staged in the
    // transaction so that a save failure can mark each of them.
    List<ImportResult.ImportFailure> failures = new ArrayList<>();
    List<String> prepared = new ArrayList<>();
    ProfileImportTransaction transaction = new ProfileImportTransaction(configuration);
    List<String> available;
    try {
      available = this.listProfiles();
    } catch (Exception e) {
      LOG.error("Could not list {} profiles", this.profileType, e);

      failAllProfiles(
          profiles,
          failure,
          "Could not read the profile list. Check the client logs for details."
      );
      return;
    }

    for (String profile : profiles) {
      try {
        // sanitizeName's IllegalArgumentException is rethrown as a ProfileException, so a bad name
        // fails only that profile.
        try {
          ProfileImportTransaction.sanitizeName(profile);
        } catch (IllegalArgumentException e) {
          throw new ProfileException(e.getMessage());
        }

        if (!available.contains(profile)) throw new ProfileException("Profile not found");
        Map<ModuleType, ModuleConfig> configs = this.loadProfileConfigs(profile);

        // An empty config map counts as a per-profile failure, so nothing is staged for that
        // profile.
        if (configs.isEmpty()) throw new ProfileException("Profile contains no supported modules");
        transaction.addProfile(profile, this.profileType, configs);
        prepared.add(profile);
      } catch (ProfileException e) {
        failures.add(new ImportResult.ImportFailure(profile, e.getMessage()));
      } catch (Exception e) {
        LOG.error("Could not import {} profile {}", this.profileType, profile, e);
        failAllProfiles(
            profiles,
            failure,
            "Import cancelled because a profile could not be read or converted. Check the client logs for details."
        );
        return;
      }
    }

    List<String> imported;
    try {
      imported = transaction.importAll();
    } catch (Exception e) {
      LOG.error("Could not save imported {} profiles", this.profileType, e);

      // Save errors for the staged profiles are appended after the earlier per-profile failures,
      // so the failure message lists both kinds.
      for (String profile : prepared) {
        failures.add(new ImportResult.ImportFailure(
            profile,
            "Could not save the imported profiles. "
                + "Check folder permissions, available disk space, and the client logs."
        ));
      }

      failure.accept(new FailedProfilesMessage(failures));
      return;
    }

    // The failure callback runs only when nothing was imported and something failed. If one of two
    // profiles fails and the other is imported, success runs and carries that failure; with no
    // failures at all, success runs even if imported is empty.
    if (imported.isEmpty() && !failures.isEmpty()) {
      failure.accept(new FailedProfilesMessage(failures));
    } else {
      success.accept(new ImportResult(imported, failures));
    }
  }

  private static void failAllProfiles(
      List<String> profiles,
      Consumer<FailedProfilesMessage> result,
      String message
  ) {
    List<ImportResult.ImportFailure> failures = new ArrayList<>();
    for(String profile : profiles) {
      failures.add(new ImportResult.ImportFailure(profile, message));
    }

    result.accept(new FailedProfilesMessage(failures));
  }

  protected static Path resolveProfilePath(Path root, String profile, String extension) throws ProfileException {
    // Example with extension ".json": "../x" normalizes to a sibling of the folder, and "a/b" has
    // the parent folder/a, so both fail the parent check below and are rejected.
    Path folder = root.toAbsolutePath().normalize();
    try {
      Path path = folder.resolve(profile + extension).normalize();

      // The profile must be a regular entry directly inside the folder: no backslashes,
      // no escaping the folder and no symbolic links.
      if (profile.contains("\\") || !folder.equals(path.getParent()) || Files.isSymbolicLink(path)) {
        throw new ProfileException("Profile must be inside the external client's profile directory");
      }

      return path;
    } catch (InvalidPathException e) {
      throw new ProfileException("Profile name is not valid on this operating system");
    }
  }

  protected static class ProfileException extends Exception {
    public ProfileException(final String message) {
      super(message);
    }
  }

  public static void storeCounters(ItemCounterModule.ItemCounterSettings config, List<HudSettingsEntry> counters) {
    // Replaces any existing extraData map and stores the counters, serialized to a JSON tree by
    // the shared Gson, under the key "Config".
    config.extraData = new HashMap<>();
    config.extraData.put("Config", GSON.toJsonTree(counters));
  }
}
