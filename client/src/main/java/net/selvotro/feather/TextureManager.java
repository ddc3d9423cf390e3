/*
 * Loads cosmetic sprite sheets from the asset directory into animation atlases on background
 * threads and keeps them in a concurrent map keyed by placement. getAtlas returns a loaded atlas
 * or schedules a build, with at most eight builds pending. pruneBuilds drops finished, crashed or
 * timed-out builds whenever a build is scheduled or the pending count is read. Each atlas is
 * wrapped in a lifetime that unloads it after 120 to 130 seconds unless the local player still
 * wears the cosmetic. getAtlas and preload skip slugs that failed to load.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class TextureManager implements LocalService {
  /**
   * Set by the injected constructor. getInstance asks the injector only when no instance exists
   * yet.
   */
  private static TextureManager instance;

  private final CosmeticsHandler cosmeticsHandler;
  private final TaskScheduler scheduler;

  private final Path assetDirectory;

  /**
   * Loaded atlases. Each entry is removed by its own unload callback.
   */
  private final Map<CosmeticPlacement, LockedLifetime<AnimationAtlas>> atlases = new ConcurrentHashMap<>();
  /**
   * Slugs whose sprite file was missing or whose builder failed. Nothing here clears them.
   */
  private final Set<String> failedCosmetics = ConcurrentHashMap.newKeySet();
  /**
   * Builds in flight, kept below MAX_PENDING_BUILDS and cleaned up by pruneBuilds.
   */
  private final Map<CosmeticPlacement, BuildInfo> pendingBuilds = new ConcurrentHashMap<>();

  private static final FeatherAssert resourceKey = Assertions.forName("CosmeticsTextureManager");
  private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("CosmeticsTextureManager");
  private static final int CACHE_CAPACITY = 2_000;
  private static final long UNLOAD_DELAY_MS = 120_000;
  /**
   * A random extra delay so atlases loaded together do not all unload at the same moment.
   */
  private static final long UNLOAD_JITTER_MS = 10_000;
  private static final long BUILD_TIMEOUT_MS = 20_000;
  private static final int MAX_PENDING_BUILDS = 8;

  @Inject
  TextureManager(
    CosmeticsHandler cosmeticsHandler,
    TaskScheduler scheduler,
    @FeatherPathModule.AssetDir Path assetDir
  ) {
    this.cosmeticsHandler = cosmeticsHandler;
    this.scheduler = scheduler;
    this.assetDirectory = assetDir.resolve("game/cosmetics");

    TextureManager.instance = this;
  }

  @Deprecated
  public static TextureManager getInstance() {
    if (TextureManager.instance == null) {
      TextureManager.instance = Bootstrapper.getInjector().getInstance(TextureManager.class);
    }
    return TextureManager.instance;
  }

  public boolean isLoaded(CosmeticSettings descriptor) {
    return this.atlases.containsKey(descriptor);
  }

  public boolean hasFailed(Cosmetic cosmetic) {
    return this.failedCosmetics.contains(cosmetic.getSlug());
  }

  @Nullable
  public AnimationAtlas getTexture(CosmeticPlacement descriptor) {
    var managedAtlas = this.getAtlas(descriptor);
    if (managedAtlas == null) return null;

    // The guard covers only the read; the caller keeps the atlas without a guard afterwards.
    try (var ignored = managedAtlas.acquireGuard()) {
      return managedAtlas.get();
    }
  }

  /**
   * Never blocks. While the atlas is missing it returns null and queues a background build unless
   * the slug has failed, so a later call finds the atlas once the build registers it.
   */
  @Nullable
  public LockedLifetime<AnimationAtlas> getAtlas(CosmeticPlacement descriptor) {
    var sprite = this.atlases.get(descriptor);
    boolean shouldBuild = sprite == null;

    if (!shouldBuild) return sprite;
    if (this.failedCosmetics.contains(descriptor.cosmetic().getSlug())) {
      return null;
    }

    this.scheduleBuild(descriptor);
    return null;
  }

  /**
   * Runs on the background scheduler via scheduleBuild. It reads the sprite, builds the atlas,
   * registers it and returns the registered lifetime, which may belong to another thread that
   * registered first. A missing file or a failed builder marks the slug as failed; other
   * exceptions are logged and rethrown without marking it.
   */
  @NotNull
  public LockedLifetime<AnimationAtlas> buildAtlas(CosmeticPlacement descriptor) throws IOException {
    FeatureInfo cosmetic = descriptor.cosmetic();
    int[] specifiedFrames = descriptor.config().frames;

    Path cosmeticPath = this.findSpriteFile(cosmetic);
    if (cosmeticPath == null) {
      this.failedCosmetics.add(cosmetic.getSlug());
      throw new IOException();
    }

    try (FileSource fileResource = Sources.fromPath(cosmeticPath)) {
      byte[] imageBytes = fileResource.asCloseable().readBytes();

      AtlasBuilder builder;
      if (cosmetic.getIcon() == Cosmetic.CosmeticType.CLOAKS) {
        builder = new CloakAtlasBuilder(new CloakAtlas(CACHE_CAPACITY));
      } else {
        builder = new AtlasBuilder(new TextureLayout(CACHE_CAPACITY));
        builder.setSourceBytes(imageBytes);
        builder.setSampler(SamplerDesc.NEAREST_CLAMP);
      }
      builder.setSourceBytes(imageBytes);
      builder.setSpecifiedFrames(specifiedFrames);
      builder.disableScaling();

      String atlasName = "atlas/" + cosmetic.getSlug();
      // The output format follows the extension chosen by findSpriteFile.
      if (!builder.build(descriptor, atlasName, cosmeticPath.toString().endsWith("avif") ? "avif" : "webp")) {
        this.failedCosmetics.add(cosmetic.getSlug());
        LOGGER.error("Error during building {}", cosmetic.getSlug());
        throw new IOException("Failed to build atlas");
      }

      AnimationAtlas sprite = builder.getAtlas();

      // Cloak atlases compute their UVs only after the build succeeds.
      if (cosmetic.getIcon() == Cosmetic.CosmeticType.CLOAKS) {
        ((CloakAtlas) sprite.getAtlasData()).buildUvs();
      }

      LockedLifetime<AnimationAtlas> managedAtlas = this.registerAtlas(descriptor, atlasName, sprite, cosmetic);
      managedAtlas.touch();
      return managedAtlas;
    } catch (Exception e) {
      LOGGER.error("Error during building {}:", cosmetic.getSlug(), e);
      throw e;
    }
  }

  @NotNull
  private LockedLifetime<AnimationAtlas> registerAtlas(CosmeticPlacement descriptor, String atlasName, AnimationAtlas sprite, FeatureInfo cosmetic) {
    // The unload callback needs the lifetime it belongs to, which exists only after create
    // returns, so it reads it through this reference set afterwards.
    AtomicReference<LockedLifetime<AnimationAtlas>> self = new AtomicReference<>();
    LockedLifetime<AnimationAtlas> atlasManagedResource = LockedLifetime.create(
        GuiceServices.getInstance(ValueHandler.class),
        atlasName,
        sprite,
        UNLOAD_DELAY_MS + (long) (Math.random() * UNLOAD_JITTER_MS),
        null,
        atlas -> {
          LOGGER.debug("Unloading {}", cosmetic.getSlug());
          // The two-argument remove deletes the entry only if it is still this lifetime, so a
          // newer atlas for the same placement stays.
          this.atlases.remove(descriptor, self.get());
          atlas.close();
        },
        atlas -> {
          // With no local player, nothing keeps the atlas, and true lets it unload.
          if (class_310.method_1551().field_1724 == null) return true;

          // Keep the atlas alive while the local player still wears this cosmetic
          List<Cosmetic> localPlayerCosmetics = this.cosmeticsHandler.getEquippedCosmetics(class_310.method_1551().field_1724.method_5667());
          if (localPlayerCosmetics != null) {
            for (Cosmetic localCosmetic : localPlayerCosmetics) {
              // Cosmetics are compared by identity, and only placements without explicit frames
              // are kept. Touching and returning false keeps the atlas loaded.
              if (localCosmetic == descriptor.cosmetic() && descriptor.config().frames == null) {
                atlas.touch();
                return false;
              }
            }
          }
          return true;
        }
    );

    self.set(atlasManagedResource);

    // If another thread registered the same placement first, this duplicate is freed under its own
    // guard and the existing one is returned.
    LockedLifetime<AnimationAtlas> existing = this.atlases.putIfAbsent(descriptor, atlasManagedResource);
    if (existing != null) {
      if (WishFlags.isDebug()) LOGGER.warn("Atlas {} was already loaded by another thread, closing duplicate", descriptor.cosmetic().getSlug());
      try (var ignored = atlasManagedResource.acquireGuard()) {
        atlasManagedResource.deallocateResource();
      }
      return existing;
    }
    return atlasManagedResource;
  }

  /**
   * Looks in game/cosmetics/<type in lower case>/<slug> under the asset directory and prefers
   * .avif over .webp. A CLOAKS cosmetic with slug wings resolves to cloaks/wings.avif when that
   * file exists.
   */
  @Nullable
  public Path findSpriteFile(FeatureInfo cosmetic) {
    String typeDir = cosmetic.getIcon().name().toLowerCase(Locale.ROOT);
    Path avifSpritePath = this.assetDirectory.resolve(typeDir).resolve(cosmetic.getSlug() + ".avif");
    Path webpSpritePath = this.assetDirectory.resolve(typeDir).resolve(cosmetic.getSlug() + ".webp");

    if (Files.exists(avifSpritePath)) {
      return avifSpritePath;
    }
    if (Files.exists(webpSpritePath)) {
      return webpSpritePath;
    }

    return null;
  }

  @Nullable
  public Cosmetic getCosmetic(PlayerAccessor player, Cosmetic.CosmeticType cosmeticType) {
    if (player == null) {
      return (Cosmetic) resourceKey.fail("Player is null");
    }

    return this.getCosmetic(player.feather$getUUID(), cosmeticType);
  }

  /**
   * Returns the first equipped cosmetic of the given type, or null when the player has nothing
   * equipped or nothing of that type.
   */
  public Cosmetic getCosmetic(UUID playerId, Cosmetic.CosmeticType cosmeticType) {
    List<Cosmetic> cosmetics = this.cosmeticsHandler.getEquippedCosmetics(playerId);
    if (cosmetics == null) return null;

    for (Cosmetic cosmetic : cosmetics) {
      if (cosmetic.getIcon() == cosmeticType) {
        return cosmetic;
      }
    }
    return null;
  }

  private void scheduleBuild(CosmeticPlacement descriptor) {
    // Pruning first frees the slots held by finished or stuck builds before the limit is checked.
    this.pruneBuilds();

    if (this.atlases.containsKey(descriptor) || this.pendingBuilds.containsKey(descriptor)) {
      return;
    }

    // At the limit the request is dropped, not queued; a later getAtlas or preload call asks
    // again.
    if (this.pendingBuilds.size() >= MAX_PENDING_BUILDS) {
      return;
    }

    BuildInfo buildInfo = new BuildInfo(descriptor.cosmetic(), Platform2.millis());
    buildInfo.future = this.scheduler.submitBackground(() -> {
      try {
        return this.buildAtlas(descriptor);
      } catch (IOException e) {
        // The checked IOException is wrapped so it can leave the lambda, and the future then
        // completes exceptionally.
        throw new CompletionException(e);
      }
    });
    // The entry is added after submit, so even a build that finishes quickly stays tracked until
    // the next prune.
    this.pendingBuilds.put(descriptor, buildInfo);
  }

  /**
   * Removes entries whose build finished, crashed or ran past BUILD_TIMEOUT_MS. A build started at
   * 1,000 ms and still running at 21,001 ms is cancelled with interruption.
   */
  private void pruneBuilds() {
    long currentTime = Platform2.millis();

    Iterator<Map.Entry<CosmeticPlacement, BuildInfo>> iterator = this.pendingBuilds.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<CosmeticPlacement, BuildInfo> entry = iterator.next();
      BuildInfo info = entry.getValue();

      // An entry without a future has nothing to wait on and is dropped.
      if (info.future == null) {
        iterator.remove();
        continue;
      }

      boolean tookTooLong = !info.future.isDone() && currentTime - info.startTime > BUILD_TIMEOUT_MS;
      Throwable exception = FunctionUtils.getFutureError(info.future);
      boolean crashed = exception != null;

      if (tookTooLong) {
        LOGGER.error("{} took too long to build", info.cosmetic.getSlug());
        info.future.cancel(true);
        iterator.remove();
      } else if (crashed) {
        LOGGER.error("{} build crashed", info.cosmetic.getSlug());
        exception.printStackTrace();
        iterator.remove();
      } else if (info.future.isDone()) {
        iterator.remove();
      }
    }
  }

  /**
   * Queues builds with a FrameSelection(0) placement for each cosmetic. It skips nulls, failed
   * slugs, cosmetics without a sprite file and placements already loaded, and the pending limit
   * can still drop requests.
   */
  public void preload(List<Cosmetic> cosmetics) {
    for (Cosmetic cosmetic : cosmetics) {
      if (cosmetic == null) continue;
      if (this.failedCosmetics.contains(cosmetic.getSlug())) continue;
      if (this.findSpriteFile(cosmetic) == null) continue; // Skip if sprite doesn't exist

      CosmeticPlacement descriptor = new CosmeticPlacement(cosmetic, new FrameSelection(0));
      if (this.atlases.containsKey(descriptor)) continue;

      this.scheduleBuild(descriptor);
    }
  }

  public int getPendingCount() {
    // Pruning first makes the count exclude builds that have already ended or timed out.
    this.pruneBuilds();
    return this.pendingBuilds.size();
  }

  /**
   * future is assigned after construction, once the build has been submitted, and startTime drives
   * the timeout check in pruneBuilds.
   */
  static class BuildInfo {
    final FeatureInfo cosmetic;
    final long startTime;
    Future<LockedLifetime<AnimationAtlas>> future;

    BuildInfo(FeatureInfo cosmetic, long startTime) {
      this.cosmetic = cosmetic;
      this.startTime = startTime;
    }
  }
}
