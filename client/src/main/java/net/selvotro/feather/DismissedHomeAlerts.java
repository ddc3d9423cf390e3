/*
 * Keeps the set of dismissed alert keys in a JSON file in the misc directory. The file is read
 * lazily on the first query and cached, and the whole set is rewritten whenever a dismiss or
 * undismiss actually changes it. Read and write errors are logged, not thrown. A failed or missing
 * read starts from an empty set, and the next change writes that set back to the file.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;

/**
 * Persists the keys of home alerts the user has dismissed.
 */
@Singleton
public class DismissedHomeAlerts {

  private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("WishDismissedAlerts");

  private final Path dismissedFile;
  private Set<String> dismissedKeys;

  @Inject
  DismissedHomeAlerts(@FeatherPathModule.MiscDir Path miscDir) {
    this.dismissedFile = miscDir.resolve("dismissed_home_alerts.json");
  }

  /** @return true when the alert key was dismissed */
  public boolean isDismissed(String key) {
    return loadDismissed().contains(key);
  }

  /** Dismiss an alert key. */
  public void dismiss(String key) {
    // Set.add returns false for a key that is already present, so dismissing the same key again
    // skips the file write.
    if (loadDismissed().add(key)) {
      saveDismissed();
    }
  }

  /** Clear a dismissed alert key. */
  public void undismiss(String key) {
    // Removing a key that was never dismissed returns false, which also avoids a write.
    if (loadDismissed().remove(key)) {
      saveDismissed();
    }
  }

  /**
   * The loaded or empty set is cached in dismissedKeys, so the file is read at most once per
   * instance. Every later call works on the same mutable set.
   */
  private Set<String> loadDismissed() {
    if (dismissedKeys != null) {
      return dismissedKeys;
    }

    Set<String> loaded = null;
    try {
      if (Files.exists(dismissedFile)) {
        loaded =
            (Set<String>) Sources.fromPath(dismissedFile)
                .read(new TypeToken<LinkedHashSet<String>>() {}.getType());
      }
    } catch (Exception exception) {
      LOGGER.error("Couldn't read {}", dismissedFile, exception);
    }

    dismissedKeys = loaded != null ? loaded : new LinkedHashSet<String>();
    return dismissedKeys;
  }

  /**
   * Called only after loadDismissed has filled dismissedKeys. The parent directory is created
   * first so the write does not fail when the misc directory does not exist yet.
   */
  private void saveDismissed() {
    try {
      Files.createDirectories(dismissedFile.getParent());
      Sources.fromPath(dismissedFile).writer().writeJson(dismissedKeys);
    } catch (Exception exception) {
      LOGGER.error("Couldn't write {}", dismissedFile, exception);
    }
  }

}
