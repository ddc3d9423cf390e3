/*
 * Loads, caches and unloads per-cosmetic texture atlases. getOrLoadAtlas follows an optional key
 * redirect and returns a cached atlas if one exists. Otherwise it starts a background build,
 * unless one is still pending, and returns null, so callers keep asking until buildAtlas has read
 * the .avif or .webp file, built the atlas and registered it. Each registered atlas is wrapped in
 * a ManagedResource that unloads after a delay unless the local player still wears that cosmetic.
 * Slugs whose file is missing, or whose builder reports failure, are remembered and never built
 * again.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class CosmeticsTextureManager implements LocalService {

    /**
     * Size given to both the cloak layout and the grid for every atlas built here.
     */
    private static final int BUFFER_SIZE = 2000;

    private static final long UNLOAD_DELAY_MS = 1000L;

    private static final long INITIAL_DELAY_MS = 0L;

    private final PlayerCosmeticsStore cosmeticsStore;
    private final TaskScheduler executor;

    /**
     * Set by the injected constructor. getInstance asks the injector only while this is still
     * null.
     */
    private static CosmeticsTextureManager instance;

    private final Path texturesDir;

    /**
     * Track the single build being watched. clearPendingBuild resets the future and the slug
     * together, while buildStartTime is only overwritten by the next startBuild.
     */
    private Future<ManagedResource<Atlas>> pendingBuild;
    private long buildStartTime;
    private CosmeticItem pendingSlug;

    /**
     * An unfinished build older than 20 s is cancelled by the next checkPendingBuild.
     */
    private static final long BUILD_TIMEOUT_MS = 20000L;

    /**
     * Concurrent maps, because background builds register atlases from the executor's thread while
     * lookups come from callers.
     */
    private final Map<AtlasKey, ManagedResource<Atlas>> atlasesByCosmetic = new ConcurrentHashMap<>();
    /**
     * Maps a requested key to the key whose atlas should be used instead; a key without an entry
     * maps to itself.
     */
    private final Map<AtlasKey, AtlasKey> atlasRedirects = new ConcurrentHashMap<>();
    /**
     * A slug recorded here makes getOrLoadAtlas return null without building again; nothing in
     * this class removes entries.
     */
    private final Set<String> failedSlugs = new HashSet<>();

    @Inject
    CosmeticsTextureManager(PlayerCosmeticsStore cosmeticsStore, TaskScheduler executor, @FeatherPathModule.FeatherDir final Path path) {
        this.cosmeticsStore = cosmeticsStore;
        this.executor = executor;
        this.texturesDir = path.resolve("assets/game/cosmetics/");
        // Publishing this instance to the static field lets getInstance return it without a second
        // injector lookup.
        instance = this;
    }

    @Deprecated
    public static CosmeticsTextureManager getInstance() {
        // If getInstance runs before anything has injected this class, asking the injector here
        // constructs it, and the constructor sets instance.
        if (instance == null) {
            instance = Bootstrapper.getInjector().getInstance(CosmeticsTextureManager.class);
        }
        return instance;
    }

    public boolean hasAtlas(AtlasKey cosmetic) {
        // A key that is only a redirect target counts as present even when no atlas for it is
        // loaded; containsValue scans every redirect.
        return atlasesByCosmetic.containsKey(cosmetic) || atlasRedirects.containsValue(cosmetic);
    }

    public void addRedirect(AtlasKey source, AtlasKey target) {
        atlasRedirects.put(source, target);
    }

    public void removeRedirect(AtlasKey source) {
        atlasRedirects.remove(source);
    }

    @Nullable
    public ManagedResource<Atlas> getAtlas(CosmeticItem cosmetic) {
        // A null frame selection means the whole cosmetic, and only such keys can be kept alive by
        // the unload check in registerAtlas.
        return getOrLoadAtlas(new AtlasKey(cosmetic, null));
    }

    @Nullable
    public ManagedResource<Atlas> getOrLoadAtlas(final AtlasKey source) {
        // Redirects are followed one step only; a target that has its own redirect is not chased
        // further.
        AtlasKey target = atlasRedirects.getOrDefault(source, source);
        ManagedResource<Atlas> atlas = atlasesByCosmetic.get(target);

        if (atlas == null) {
            // Failures are checked by slug alone, so one failure blocks every key for that
            // cosmetic, including other frame selections.
            if (failedSlugs.contains(target.slugSource.getSlug())) {
                return null;
            }

            // The build runs in the background, so this call still returns null; the atlas appears
            // on a later call once buildAtlas has registered it.
            startBuild(target);
            return null;
        }

        return atlas;
    }

    @NotNull
    public ManagedResource<Atlas> buildAtlas(final AtlasKey key) throws IOException {
        CosmeticItem cosmetic = key.slugSource;
        int[] frame = key.frameIndices;
        Path path = getTexturePath(cosmetic);
        if (path == null) {
            // A missing texture file is recorded before throwing, so later lookups skip this slug.
            failedSlugs.add(cosmetic.getSlug());
            throw new IOException();
        }

        try (FileSource source = Sources.fromPath(path)) {
            byte[] bytes = source.asCloseable().readBytes();

            GridAtlasBuilder builder;
            // Cloaks use a sprite layout whose vertices are initialised after finish; all other
            // types use a grid with nearest, clamp-to-edge sampling.
            if (cosmetic.getType() == CosmeticItem.CosmeticType.CLOAKS) {
                builder = new CloakGridAtlasBuilder(new SpriteAtlasLayout(BUFFER_SIZE));
            } else {
                builder = new GridAtlasBuilder(new AtlasGrid(BUFFER_SIZE));
                builder.setSource(bytes);
                builder.setMode(SamplerDescriptor.NEAREST_CLAMP_TO_EDGE);
            }

            builder.setSource(bytes);
            builder.setFrameIndices(frame);
            builder.lockScale();
            String resourceLocation = "atlas/" + cosmetic.getSlug();

            // The format follows the extension chosen by getTexturePath: a path ending in "avif"
            // gives "avif", and anything else gives "webp".
            if (!builder.build(key, resourceLocation, path.toString().endsWith("avif") ? "avif" : "webp")) {
                failedSlugs.add(cosmetic.getSlug());
                FeatherLog.FeatherLogger.errorFormatted("CosmeticsTextureManager", "Error during building {}", cosmetic.getSlug());
                throw new IOException("Failed to build atlas");
            }

            Atlas atlas = builder.finish();
            if (cosmetic.getType() == CosmeticItem.CosmeticType.CLOAKS) {
                // Initialize cloak vertices
                ((SpriteAtlasLayout) atlas.getGrid()).initVertices();
            }

            ManagedResource<Atlas> resource = registerAtlas(key, resourceLocation, atlas, cosmetic);

            resource.touch();
            return resource;
        } catch (Exception e) {
            FeatherLog.FeatherLogger.errorFormatted("CosmeticsTextureManager", "Error during building {}:", cosmetic.getSlug());
            FeatherLog.FeatherLogger.logThrowable(e);
            throw e;
        }
    }

    @NotNull
    private ManagedResource<Atlas> registerAtlas(AtlasKey key, String atlasKey, Atlas atlas, CosmeticItem cosmetic) {
        // With the current constants, the delay is 1000 + 0 × random = 1000 ms for every atlas.
        long delay = UNLOAD_DELAY_MS + (long) (INITIAL_DELAY_MS * Math.random());
        // The unload callback needs the resource it belongs to, but that resource only exists
        // after create returns, so it is handed over through this reference, which is set right
        // after.
        AtomicReference<ManagedResource<Atlas>> registered = new AtomicReference<>();
        ManagedResource<Atlas> resource = ManagedResource.create(
                GuiceServices.getInstance(ValueHandler.class),
                atlasKey,
                atlas,
                delay,
                null,
                loaded -> {
                    if (WishFlags.isDebug()) {
                        FeatherLog.FeatherLogger.debugFormatted("CosmeticsTextureManager", "Unloading {}", cosmetic.getSlug());
                    }
                    // Two-argument remove only drops the entry while it still maps to this
                    // resource, so a newer atlas registered under the same key is left alone.
                    atlasesByCosmetic.remove(key, registered.get());
                    loaded.close();
                },
                self -> {
                    // With no local player, nothing can keep the atlas, so this returns true, as
                    // when the cosmetic is not worn.
                    if (class_310.method_1551().field_1724 == null) {
                        return true;
                    }

                    List<CosmeticItem> userCosmetics = cosmeticsStore.getCosmetics(class_310.method_1551().field_1724.method_5667());
                    if (userCosmetics != null) {
                        for (CosmeticItem playerCosmetic : userCosmetics) {
                            // This is an identity comparison, so only the exact CosmeticItem
                            // object from the store matches, and only for whole-cosmetic keys; a
                            // match touches the resource and returns false.
                            if (playerCosmetic == key.slugSource && key.frameIndices == null) {
                                self.touch();
                                return false;
                            }
                        }
                    }
                    return true;
                }
        );

        registered.set(resource);
        // If another build already registered this key, the new resource is closed and the
        // existing one is returned, so the map keeps one atlas per key.
        if (atlasesByCosmetic.containsKey(key)) {
            if (WishFlags.isDebug()) {
                FeatherLog.FeatherLogger.errorFormatted("CosmeticsTextureManager", "Atlas {} is already loaded, closing it", key.slugSource.getSlug());
            }
            Assert.fail("Atlas %s is already loaded, closing it", key.slugSource.getSlug());
            resource.close();
            return atlasesByCosmetic.get(key);
        }

        atlasesByCosmetic.put(key, resource);

        return resource;
    }

    @Nullable
    public Path getTexturePath(CosmeticItem cosmetic) {
        // Example: a CLOAKS cosmetic with slug "wings" is looked up as cloaks/wings.avif under
        // texturesDir, then as cloaks/wings.webp.
        String cosmeticType = cosmetic.getType().name().toLowerCase(Locale.ROOT);
        Path cosmeticPath = texturesDir.resolve(cosmeticType).resolve(cosmetic.getSlug() + ".avif");
        Path altCosmeticPath = texturesDir.resolve(cosmeticType).resolve(cosmetic.getSlug() + ".webp");

        // AVIF is preferred when both files exist.
        if (Files.exists(cosmeticPath)) {
            return cosmeticPath;
        } else if (Files.exists(altCosmeticPath)) {
            return altCosmeticPath;
        }

        return null;
    }

    @Nullable
    public Atlas getTexture(PlayerExtension playerExtension, CosmeticItem.CosmeticType type) {
        CosmeticItem cosmetic = getCosmetic(playerExtension, type);
        if (cosmetic == null) return null;

        // Null is returned both when the player has no cosmetic of this type and while its atlas
        // is still being built.
        ManagedResource<Atlas> atlas = getAtlas(cosmetic);
        if (atlas == null) return null;

        return atlas.get();
    }

    @Nullable
    public CosmeticItem getCosmetic(PlayerExtension playerExtension, CosmeticItem.CosmeticType type) {
        if (playerExtension == null) {
            Assert.fail("Player is null");
            return null;
        }

        final CosmeticItem cosmetic = findCosmetic(playerExtension.feather$getUUID(), type);
        // A preview player can replace the cosmetic of one type through its cloak state.
        final PreviewPlayer previewPlayer = playerExtension.feather$isPreview() ? (PreviewPlayer) playerExtension : null;

        if (previewPlayer != null && previewPlayer.getCloakState() != null) {
            // Compare the requested type with the previewed cosmetic's type
            if (type == previewPlayer.getCloakState().getType()) {
                return previewPlayer.getCloakState();
            } else if (!previewPlayer.getCloakEnabled()) {
                // Fall back to the real cosmetic when the preview flag is off
                return cosmetic;
            }
            // So with a preview state set and the preview flag on, types other than the previewed
            // one get no cosmetic at all.
            return null;
        }

        return cosmetic;
    }

    private CosmeticItem findCosmetic(UUID playerUUID, CosmeticItem.CosmeticType type) {
        final List<CosmeticItem> playerCosmetics = cosmeticsStore.getCosmetics(playerUUID);
        if (playerCosmetics == null) {
            return null;
        }

        // If the store lists several cosmetics of the requested type, the first one wins.
        for (CosmeticItem playerCosmetic : playerCosmetics) {
            if (playerCosmetic.getType() == type) {
                return playerCosmetic;
            }
        }
        return null;
    }

    private void startBuild(AtlasKey cosmetic) {
        // While a build is still pending, this call does nothing, so lookups for many cosmetics
        // start one build at a time, and the others start on later lookups.
        if (checkPendingBuild()) {
            return;
        }

        buildStartTime = DesktopHelper.getTimeMillis();
        pendingSlug = cosmetic.slugSource;
        // An IOException is wrapped in CompletionException so it surfaces through the returned
        // future.
        pendingBuild = executor.submitBackground(() -> {
            try {
                ManagedResource<Atlas> atlas = buildAtlas(cosmetic);

                return atlas;
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        });
    }

    /**
     * Returns true only while the tracked build is unfinished and younger than 20 s. A finished,
     * failed or timed-out build is cleared, and failed or timed-out ones are also cancelled, so
     * false lets the caller start a new build.
     */
    private boolean checkPendingBuild() {
        if (pendingBuild == null) {
            return false;
        }

        // Example: a build started at 1000 and still unfinished when checked at 22000 gives 21000
        // > 20000, so it counts as timed out.
        boolean isTimedOut = !pendingBuild.isDone() && DesktopHelper.getTimeMillis() - buildStartTime > BUILD_TIMEOUT_MS;
        Throwable failure = Functions.getFailure(pendingBuild);
        boolean hasFailed = failure != null;

        if (isTimedOut) {
            FeatherLog.FeatherLogger.errorFormatted("CosmeticsTextureManager", "{} took too long to build", pendingSlug.getSlug());
        }

        if (hasFailed) {
            FeatherLog.FeatherLogger.errorFormatted("CosmeticsTextureManager", "{} build crashed", pendingSlug.getSlug());
            failure.printStackTrace();
        }

        if (isTimedOut || hasFailed) {
            pendingBuild.cancel(true);
            clearPendingBuild();
            return false;
        }

        // A successful build needs no handling here, because buildAtlas already put the atlas into
        // atlasesByCosmetic.
        if (pendingBuild.isDone()) {
            clearPendingBuild();
            return false;
        }

        return true;
    }

    /**
     * buildStartTime is not reset here; the next startBuild overwrites it before it is read again.
     */
    private void clearPendingBuild() {
        pendingBuild = null;
        pendingSlug = null;
    }
}
