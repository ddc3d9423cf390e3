/*
 * Builds, caches and evicts the animation atlases that cosmetics are drawn from. getOrLoadAtlas
 * and preloadAtlases return or skip entries already in loadedAtlases and otherwise call
 * scheduleBuild, which runs buildAtlas on the task scheduler; buildAtlas reads the cosmetic's
 * .avif or .webp file from the cache directory, builds the atlas and registers it with
 * ResourceManager through registerAtlas. The maps are concurrent because builds finish on worker
 * threads while callers read from their own. A slug that lands in failedCosmeticSlugs is skipped
 * by every later lookup and preload of this instance.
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
public class CosmeticsTextureManager implements CosmeticsTextureProvider {

    private static final NamedPreconditions preconditions = Assertions.assertThat("CosmeticsTextureManager");
    private static final Logger log = DevLog.getLogger("CosmeticsTextureManager");

    /**
     * Passed as the size of both the cloak grid and the texture grid.
     */
    private static final int ATLAS_SIZE = 2000;
    /**
     * Each atlas lives 120 000 ms plus a random 0 to 10 000 ms, so atlases built together don't
     * all expire at the same moment.
     */
    private static final long CACHE_LIFETIME_MS = 120_000;
    private static final long CACHE_JITTER_MS = 10_000;
    /**
     * A build still unfinished this long after submission is cancelled by purgeFinishedBuilds.
     * Example: submitted at 1 000 and checked at 21 500, it has taken 20 500 ms and exceeds the
     * limit.
     */
    private static final long BUILD_TIMEOUT_MS = 20_000;
    /**
     * Requests beyond this are dropped, not queued; callers ask again on their next
     * getOrLoadAtlas.
     */
    private static final int MAX_PENDING_BUILDS = 8;

    private static CosmeticsTextureManager instance;

    private final CosmeticsProvider cosmeticsSource;

    private final TaskScheduler taskExecutor;

    private final Path cacheDirectory;

    /**
     * Entries are added by registerAtlas and removed by the unload callback of the resource they
     * hold.
     */
    private final Map<TextureKey, LockedResource<AnimationAtlas>> loadedAtlases = new ConcurrentHashMap<>();

    /**
     * Slugs whose atlas file was missing or whose build returned false.
     */
    private final Set<String> failedCosmeticSlugs = ConcurrentHashMap.newKeySet();

    /**
     * Holds at most one entry per key.
     */
    private final Map<TextureKey, PendingBuild> pendingBuilds = new ConcurrentHashMap<>();

    @Inject
    CosmeticsTextureManager(
            CosmeticsProvider cosmeticsSource,
            TaskScheduler taskExecutor,
            @CoreModule.FeatherDirectory Path path
    ) {
        this.cosmeticsSource = cosmeticsSource;
        this.taskExecutor = taskExecutor;

        // Atlas files are looked up as <type in lower case>/<slug>.<ext> below this directory.
        this.cacheDirectory = path.resolve("assets/game/cosmetics/");
        // Kept for getInstance, which falls back to the injector when nothing was constructed
        // yet.
        instance = this;
    }

    @Deprecated
    public static CosmeticsTextureManager getInstance() {
        if (instance == null) {
            instance = Bootstrap2.getInjector().getInstance(CosmeticsTextureManager.class);
        }
        return instance;
    }

    public boolean isLoaded(TextureKey key) {
        return this.loadedAtlases.containsKey(key);
    }

    public boolean hasFailed(Cosmetic cosmetic) {
        return this.failedCosmeticSlugs.contains(cosmetic.getSlug());
    }

    @Nullable
    public AnimationAtlas getLoadedAtlas(TextureKey key) {
        // Starts a build on a miss, so the first call for a key returns null and later calls
        // return the atlas once it is built. The atlas is read while its lock handle is held.
        LockedResource<AnimationAtlas> atlas = getOrLoadAtlas(key);

        if (atlas == null) {
            return null;
        }

        try (LockedResource.LockHandle ignored = atlas.lockHandle()) {
            return atlas.get();
        }
    }

    @Nullable
    public LockedResource<AnimationAtlas> getOrLoadAtlas(TextureKey key) {
        // A miss always returns null, even when a build was just scheduled or the queue was full,
        // so callers must poll.
        LockedResource<AnimationAtlas> existing = this.loadedAtlases.get(key);
        if (existing != null) {
            return existing;
        }

        // Don't retry cosmetics that already failed
        if (this.failedCosmeticSlugs.contains(key.texture.getSlug())) {
            return null;
        }

        // Submit build to thread pool and return null until ready
        scheduleBuild(key);
        return null;
    }

    @NotNull
    public LockedResource<AnimationAtlas> buildAtlas(TextureKey key) throws IOException {
        Cosmetic cosmetic = key.texture;
        int[] framesIndices = key.frameIndices.indices;
        Path atlasFile = findAtlasFile(cosmetic);

        // A missing file marks the slug failed, so getOrLoadAtlas and preloadAtlases stop
        // requesting it.
        if (atlasFile == null) {
            this.failedCosmeticSlugs.add(cosmetic.getSlug());
            throw new IOException();
        }

        try (FileResource file = ResourceSources.ofPath(atlasFile)) {
            byte[] bytes = file.getContent().getBytes();

            AtlasBuilder builder;
            // Cloaks use their own grid and builder; other types get a plain texture grid with the
            // NEAREST_CLAMP_TO_EDGE sampler.
            if (cosmetic.getType() == Cosmetic.CosmeticType.CLOAKS) {
                builder = new CloakAtlasBuilder(new CloakAtlasGrid(ATLAS_SIZE));
            } else {
                builder = new AtlasBuilder(new TextureGrid(ATLAS_SIZE));
                builder.setData(bytes);
                builder.setSampler(TextureFilter.NEAREST_CLAMP_TO_EDGE);
            }

            builder.setData(bytes);
            builder.setIndices(framesIndices);
            builder.forceUnitScale();

            String atlasLocation = "atlas/" + cosmetic.getSlug();
            // The format follows the file name: one ending in avif is built as avif, anything else
            // as webp.
            if (!builder.build(key, atlasLocation, atlasFile.toString().endsWith("avif") ? "avif" : "webp")) {
                this.failedCosmeticSlugs.add(cosmetic.getSlug());
                log.error("Error during building {}", cosmetic.getSlug());
                throw new IOException("Failed to build atlas");
            }

            AnimationAtlas animAtlas = builder.toAtlas();
            // Cloak layouts get their UVs generated once the atlas exists.
            if (cosmetic.getType() == Cosmetic.CosmeticType.CLOAKS) {
                ((CloakAtlasGrid) animAtlas.getLayout()).generateUvs();
            }

            LockedResource<AnimationAtlas> atlas = registerAtlas(key, atlasLocation, animAtlas, cosmetic);
            atlas.markUsed();
            return atlas;
        } catch (Exception e) {
            // Failures are logged with the slug and rethrown; when run from scheduleBuild they end
            // up wrapped in the build's future.
            log.error("Error during building {}:", cosmetic.getSlug(), e);
            throw e;
        }
    }

    @NotNull
    private LockedResource<AnimationAtlas> registerAtlas(TextureKey key, String atlasLocation, AnimationAtlas animAtlas, Cosmetic cosmetic) {
        // The unload callback must compare against the registered resource, which exists only once
        // createAndRegister2 returns, so it reads it through this reference, set just after.
        AtomicReference<LockedResource<AnimationAtlas>> self = new AtomicReference<>();
        LockedResource<AnimationAtlas> resource =
                LockedResource.createAndRegister2(
                        Injector2.getInstance(ResourceManager.class),
                        atlasLocation,
                        animAtlas,
                        (CACHE_LIFETIME_MS + (long)(Math.random() * CACHE_JITTER_MS)),
                        null,
                        atlas -> {
                            log.debug("Unloading {}", cosmetic.getSlug());
                            // The two-argument remove drops the entry only while it still maps to
                            // this resource, so a newer atlas for the same key survives an older
                            // one's unload.
                            this.loadedAtlases.remove(key, self.get());
                            atlas.close();
                        },
                        atlas -> {
                            // Returning true allows unloading; with no local player nothing is
                            // kept.
                            if (class_310.method_1551().field_1724 == null) return true;
                            // Don't unload equipped cosmetics
                            List<Cosmetic> cosmetics = this.cosmeticsSource.getCosmeticsFor(class_310.method_1551().field_1724.method_5667());

                            if (cosmetics != null) {
                                for (Cosmetic equipped : cosmetics) {
                                    // Only the atlas with null frame indices of a cosmetic the
                                    // local player has equipped is kept, and its use time
                                    // refreshed; cosmetics are compared by identity.
                                    if (equipped == key.texture && key.frameIndices.indices == null) {
                                        atlas.markUsed();
                                        return false;
                                    }
                                }
                            }

                            return true;
                        });

        self.set(resource);
        // When two builds of the same key finish, putIfAbsent keeps the first: the later one is
        // disposed under its own lock and the caller receives the stored atlas.
        LockedResource<AnimationAtlas> existingAtlas = this.loadedAtlases.putIfAbsent(key, resource);

        if (existingAtlas != null) {
            if (FeatherFlags.isDebugMode()) {
                log.warn("Atlas {} was already loaded by another thread, closing duplicate", key.texture.getSlug());
            }
            try (LockedResource.LockHandle handle = resource.lockHandle()) {
                resource.dispose();
            }
            return existingAtlas;
        }
        return resource;
    }

    @Nullable
    public Path findAtlasFile(Cosmetic cosmetic) {
        // Try both AVIF and WebP
        String typeDir = cosmetic.getType().name().toLowerCase(Locale.ROOT);

        Path avifPath = this.cacheDirectory.resolve(typeDir).resolve(cosmetic.getSlug() + ".avif");
        Path webpPath = this.cacheDirectory.resolve(typeDir).resolve(cosmetic.getSlug() + ".webp");

        // AVIF wins when both exist. Example: a CLOAKS cosmetic looks for cloaks/<slug>.avif, then
        // cloaks/<slug>.webp.
        if (Files.exists(avifPath)) return avifPath;
        if (Files.exists(webpPath)) return webpPath;

        return null;
    }

    @Nullable
    public Cosmetic findCosmetic(
            PlayerCloakAccess entity,
            Cosmetic.CosmeticType type
    ) {
        // A null entity is reported through preconditions, and whatever logNull returns is
        // returned here.
        if (entity == null) return preconditions.logNull("Player is null");
        UUID uuid = entity.feather$getUUID();
        return findCosmeticByUuid(uuid, type);
    }

    public Cosmetic findCosmeticByUuid(UUID uuid, Cosmetic.CosmeticType type) {
        List<Cosmetic> cosmetics = this.cosmeticsSource.getCosmeticsFor(uuid);

        if (cosmetics == null) {
            return null;
        }

        // Returns the first cosmetic of that type in the provider's order, or null when none
        // matches.
        for (Cosmetic cosmetic : cosmetics) {
            if (cosmetic.getType() == type) {
                return cosmetic;
            }
        }

        return null;
    }

    public void preloadAtlases(List<Cosmetic> cosmeticsList) {
        for (Cosmetic cosmetic : cosmeticsList) {
            if (cosmetic == null) {
                continue;
            }

            if (this.failedCosmeticSlugs.contains(cosmetic.getSlug())) {
                continue;
            }

            Path atlasFile = findAtlasFile(cosmetic);
            if (atlasFile == null) {
                continue;
            }

            // Preloads use frame indices {0}; keys with other index sets are built separately.
            TextureKey key = new TextureKey(cosmetic, new FrameIndices(new int[]{0}));

            if (this.loadedAtlases.containsKey(key)) {
                continue;
            }

            scheduleBuild(key);
        }
    }

    private void scheduleBuild(TextureKey key) {
        // Already being built
        if (this.pendingBuilds.containsKey(key)) return;

        // First, clean up finished builds
        purgeFinishedBuilds();

        // Finished builds are purged first so their slots count as free; with eight still tracked,
        // the request is dropped.
        if (this.pendingBuilds.size() >= MAX_PENDING_BUILDS) {
            return; // Queue full
        }

        PendingBuild pending = new PendingBuild(key.texture, Platform2.millis());
        // The supplier can't throw a checked IOException, so it is wrapped in CompletionException.
        pending.future = this.taskExecutor.submitSupplier(
                () -> {
                    try {
                        return this.buildAtlas(key);
                    } catch (IOException e) {
                        throw new CompletionException(e);
                    }
                }
        );
        // The key stays here until purgeFinishedBuilds sees its future done, failed or timed out,
        // even after buildAtlas has registered the atlas.
        this.pendingBuilds.put(key, pending);
    }

    private void purgeFinishedBuilds() {
        long now = Platform2.millis();
        Iterator<Map.Entry<TextureKey, PendingBuild>> iterator = this.pendingBuilds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<TextureKey, PendingBuild> entry = iterator.next();
            PendingBuild pending = entry.getValue();


            // An entry without a future can't be checked, so it is dropped.
            if (pending.future == null) {
                iterator.remove();
                continue;
            }

            // Time is counted from submission, so waiting in the scheduler counts toward the
            // timeout.
            boolean timedOut = !pending.future.isDone()
                    && (now - pending.startTimeMillis) > BUILD_TIMEOUT_MS;
            Throwable failure = FutureUtils.getFailure(pending.future);
            boolean crashed = failure != null;

            if (timedOut) {
                log.error("{} took too long to build", pending.cosmetic.getSlug());
                // cancel(true) interrupts the worker if it is running; the slug isn't marked
                // failed, so a later call can schedule it again.
                pending.future.cancel(true);
                iterator.remove();
            } else if (crashed) {
                log.error("{} build crashed", pending.cosmetic.getSlug());
                failure.printStackTrace();
                iterator.remove();
            } else if (pending.future.isDone()) {
                iterator.remove();
            }
        }
    }

    public int getPendingBuildCount() {
        // Purges first so the count leaves out finished builds.
        purgeFinishedBuilds();
        return this.pendingBuilds.size();
    }

    static class PendingBuild {
        final Cosmetic cosmetic;
        final long startTimeMillis;
        /**
         * Assigned after construction, once the task has been submitted.
         */
        Future<LockedResource<AnimationAtlas>> future;

        PendingBuild(Cosmetic cosmetic, long startTimeMillis) {
            this.cosmetic = cosmetic;
            this.startTimeMillis = startTimeMillis;
        }
    }
}
