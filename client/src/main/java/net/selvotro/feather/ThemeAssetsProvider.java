package net.selvotro.feather;

import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@Singleton
public final class ThemeAssetsProvider implements ThemeService2 {
  private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("WishThemeAssets");

  private final Supplier<ThemeAssets.@Nullable ThemeDirectory> rootSupplier;
  private ThemeAssets.@Nullable ThemeDirectory root;
  private boolean rootResolved;

  /** The applied theme, or null if there is none. */
  private volatile @Nullable PreparedTheme currentTheme;

  @Inject
  ThemeAssetsProvider() {
    this(ThemeAssetsProvider::findDefaultRoot);
  }

  private static ThemeAssets.@Nullable ThemeDirectory findDefaultRoot() {
    ThemeAssets.ThemeDirectory launcher = ThemeAssets.fromSystemProperties();
    if (launcher != null || !ThemeSyncService.isStandalone(System::getProperty)) {
      return launcher;
    }
    // Standalone: fall back to the local themes directory.
    return ThemeAssets.fromPath(LocalThemeService.ensureThemesDirectory().toString());
  }

  ThemeAssetsProvider(Supplier<ThemeAssets.@Nullable ThemeDirectory> root) {
    this.rootSupplier = root;
  }

  @Override
  public CompletableFuture<ThemeService2.ThemeHandle> applyTheme(
      ResolvedTheme theme, JsonObject files) {
    // Never fail the apply: if preparing the files throws, the theme is prepared without them.
    try {
      return CompletableFuture.completedFuture(PreparedTheme.load(theme, files, resolveRoot()));
    } catch (RuntimeException | LinkageError exception) {
      LOGGER.error("Preparing the theme's files failed; it draws without them", exception);
      return CompletableFuture.completedFuture(PreparedTheme.load(theme, new JsonObject(), null));
    }
  }

  private synchronized ThemeAssets.@Nullable ThemeDirectory resolveRoot() {
    if (!rootResolved) {
      rootResolved = true;
      root = rootSupplier.get();
    }
    return root;
  }

  @Override
  public void setActiveTheme(@Nullable ThemeService2.ThemeHandle prepared) {
    PreparedTheme next = prepared instanceof PreparedTheme theme ? theme : null;
    PreparedTheme previous = this.currentTheme;
    if (next == previous) {
      return;
    }
    this.currentTheme = next;

    FlowFonts.setThemes(
        next == null ? null : next.bodyFont, next == null ? null : next.headingFont);
    if (next != null) {
      // Drop the theme again if it closes on its own.
      next.setOnClose(this::onThemeClosed);
    }
    // Unhook the previous theme before closing it.
    if (previous != null) {
      previous.setOnClose(null);
      previous.close();
    }
  }

  /** Drops the current theme and its fonts when that theme closes. */
  private void onThemeClosed(PreparedTheme closing) {
    if (this.currentTheme == closing) {
      this.currentTheme = null;
      FlowFonts.setThemes(null, null);
    }
  }

  @Override
  public String getThemeColor(ThemeService2.ThemeHandle prepared, String sha256) {
    return prepared instanceof PreparedTheme theme ? theme.lookupImageSource(sha256) : "";
  }

  @Override
  public String getThemeValue(ThemeService2.ThemeHandle prepared, String textureId) {
    return prepared instanceof PreparedTheme theme ? theme.lookupTextureSource(textureId) : "";
  }

  /** The current theme's backdrop, or null if there is none. */
  @Override
  @Nullable
  public SceneNode getCurrentTheme() {
    PreparedTheme theme = this.currentTheme;
    return theme == null || theme.backdrop == null
        ? null
        : new ThemeBackdropNode(theme.backdrop);
  }
}
