/*
 * Loads a cosmetic's meshes from an OBJ file, a JSON anchor map and an optional meta JSON, then
 * pairs each named mesh with a player model anchor. All loading happens in the constructor. An
 * exception while reading the model or anchor file, a null anchor config, or a mesh count that
 * differs from the anchor count each leaves loaded false, with anchors and metadata null. On the
 * successful path, meshes left without an anchor are closed during loading and close() releases
 * the anchored ones. fetchModel and submitRequest then serve bounding boxes and the texture atlas
 * for this cosmetic.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class MeshCosmeticsModel implements ModelSource {
    private static final Logger LOG = DevLog.getLogger("MeshCosmeticsModel");
    
    private final Cosmetic source;
    private final List<AnchoredMesh<CosmeticMesh, PlayerModelAnchor>> anchoredMeshes = new ArrayList<>();
    private final String resolvedSlug;

    protected final boolean loaded;

    protected final AnchorConfig anchors;
    
    @Nullable
    final PoseConfig metadata;

    public MeshCosmeticsModel(Cosmetic source) {
        this.source = source;
        // The model name is used over the slug when set, and it names all three files under the
        // type's base path: <name>.obj, <name>.json and <name>.meta.json.
        this.resolvedSlug = source.getModel() != null ? source.getModel() : source.getSlug();

        LOG.info("Loading model for {}", resolvedSlug);

        List<CosmeticMesh> models = null;
        AnchorConfig anchors;

        @Nullable
        PoseConfig metadata;

        try {
            Path basePath = CosmeticsInitializer.resolvePath(source.getType());


            models = ObjModelLoader.loadModel(basePath.resolve(resolvedSlug + ".obj"));

            try (FileResource anchorsSource = ResourceSources.ofPath(basePath.resolve(resolvedSlug + ".json"))) {
                anchors = anchorsSource.load(AnchorConfig.class);
            }

            Path metaPath = basePath.resolve(resolvedSlug + ".meta.json");

            // Metadata is optional: any Throwable while loading it is logged with its stack trace
            // and leaves metadata null without failing the load.
            try (FileResource metaSource = ResourceSources.ofPath(metaPath)) {
                metadata = metaSource.load(PoseConfig.class);
            } catch (Throwable e) {
                metadata = null;
                LOG.warn("Failed to load metadata for model {}, Reason: {}", resolvedSlug, DevLog.stackTraceOf(e));
            }

        } catch (Exception e) {
            LOG.error("Failed to load model for {}. Reason: {}", resolvedSlug, e.getMessage());

            // Meshes that were already loaded are closed before giving up, and close errors are
            // ignored so the unloaded state is still set.
            if (models != null) {
                for (CosmeticMesh mesh : models) {
                    try {
                        mesh.close();
                    } catch (Exception ignored) { }
                }
            }

            this.loaded = false;
            this.anchors = null;
            this.metadata = null;
            return;
        }

        if (anchors == null) {
            this.loaded = false;
            this.anchors = null;
            this.metadata = null;
            return;
        }

        // The counts must match exactly; for example, 3 meshes against 2 anchor entries closes all
        // 3 meshes and leaves the model unloaded.
        if (models.size() != anchors.getAnchors().size()) {
            LOG.error("Failed to load model for {}. Reason: models and anchors size mismatch. Amount of models loaded: {}, Amount of anchors loaded: {}", resolvedSlug, models.size(), anchors.getAnchors().size());
            for (CosmeticMesh mesh : models) {
                mesh.close();
            }
            this.loaded = false;
            this.anchors = null;
            this.metadata = null;
            return;
        }

        this.anchors = anchors;
        this.metadata = metadata;
        // Starts with every loaded mesh, and each mesh that gets an anchor is removed, so whatever
        // is left after the loop is unmatched.
        Set<CosmeticMesh> remaining = new HashSet<>(models);
        for (Map.Entry<String, String> entry : anchors.getAnchors().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Meshes are looked up by name and the first match is taken, so if two meshes share a
            // name only the first can be anchored.
            CosmeticMesh mesh = models.stream().filter(m -> m.getName().equals(key)).findFirst().orElse(null);
            if (mesh == null) {
                LOG.error("Error while loading {}. models1 does not contain {} mesh. Skipping this anchor.", resolvedSlug, key);
                continue;
            }
            // An identifier that getAnchorByIdentifier does not resolve skips the entry, leaving
            // its mesh in remaining to be closed below.
            PlayerModelAnchor anchor = PlayerModelAnchor.getAnchorByIdentifier(value);
            if (anchor == null) {
                LOG.error("Error while loading {}. Anchor {} for model {} is not registered within CosmeticsAnchor.", resolvedSlug, value, key);
                continue;
            }
            anchoredMeshes.add(new AnchoredMesh<>(mesh, anchor));
            remaining.remove(mesh);
        }

        // After this loop the model holds only anchored meshes, which are the ones close()
        // releases.
        for (CosmeticMesh unmatched : remaining) {
            LOG.warn("Closing unmatched mesh {} from model {}", unmatched.getName(), resolvedSlug);
            unmatched.close();
        }

        this.loaded = true;
    }

    @Override
    public String getSlug() {
        return source.getSlug();
    }

    @Override
    public String getModelSlug() {
        return this.resolvedSlug;
    }

    public List<AnchoredMesh<CosmeticMesh, PlayerModelAnchor>> getAnchoredMeshes() {
        return Collections.unmodifiableList(anchoredMeshes);
    }

    public Cosmetic getSource() {
        return source;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Looks up the atlas for this cosmetic and frame through the injected CosmeticsTextureManager
     * and returns null if none is available; the lock is held only while the atlas reference is
     * read.
     */
    @Nullable
    public AnimationAtlas submitRequest(final FrameIndices frameIndices) {
        final CosmeticsTextureManager textureManager = Injector2.getInstance(CosmeticsTextureManager.class);
        final TextureKey key = new TextureKey(this.source, frameIndices);

        final LockedResource atlas = textureManager.getOrLoadAtlas(key);

        if (atlas == null) { return null; }

        try (LockedResource.LockHandle ignored = atlas.lockHandle()) {
            return (AnimationAtlas) atlas.get();
        }
    }
    
    /**
     * Produces one bounding box per anchored mesh, computed under the given matrix stack; an
     * unloaded model has no anchored meshes and yields an empty result.
     */
    @Override
    public ModelResult fetchModel(final MatrixStack matrixStack) {
        final ModelResult result = ModelResult.create();
        for (AnchoredMesh anchoredMesh : this.anchoredMeshes) {
            BoundingBox bb = ((CosmeticMesh) anchoredMesh.getMesh()).computeBoundingBox(matrixStack);
            result.add(bb);
        }

        return result;
    }

    /**
     * Closes every anchored mesh even if some fail: the first Throwable is kept and later ones are
     * added as suppressed. The list is then cleared, so a second close does nothing. A
     * RuntimeException is rethrown as is, and any other Throwable, Errors included, is wrapped in
     * a RuntimeException.
     */
    @Override
    public void close() {
        Throwable primary = null;
        for (AnchoredMesh anchoredMesh : anchoredMeshes) {
            try {
                ((CosmeticMesh) anchoredMesh.getMesh()).close();
            } catch (Throwable t) {
                if (primary == null) {
                    primary = t;
                } else {
                    primary.addSuppressed(t);
                }
            }
        }
        anchoredMeshes.clear();
        if (primary instanceof RuntimeException) {
            throw (RuntimeException) primary;
        } else if (primary != null) {
            throw new RuntimeException("Failed to close MeshCosmeticsModel", primary);
        }
    }
}
