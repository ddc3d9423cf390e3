/*
 * Loads a cosmetic's OBJ meshes and its anchor JSON, then pairs each named mesh with a registered
 * anchor. All loading happens in the constructor. On any abort it sets loaded to false, leaves
 * data and metadata null and closes the meshes it read; after a successful load it also closes
 * every mesh left unpaired. The pairs feed the bounding-box computation in load. close releases
 * the paired meshes and empties the list. Texture atlases are looked up in the shared
 * TextureManager by cosmetic and frame selection.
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

public class MeshCosmeticsModel implements ModelAsset {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("MeshCosmeticsModel");

    private final Cosmetic cosmetic;
    /**
     * Mesh and anchor pairs built by the constructor. This model owns these meshes and closes them
     * in close.
     */
    private final List<Pair2<VertexMesh, ModelAnchor>> pairs = new ArrayList<>();

    /**
     * File name stem shared by the .obj, .json and .meta.json files: the title when present,
     * otherwise the slug.
     */
    private final String modelSlug;

    protected final boolean loaded;
    protected final AnchorConfig data;
    @Nullable
    final CosmeticRenderMetadata metadata;

    public MeshCosmeticsModel(Cosmetic cosmetic) {
        this.cosmetic = cosmetic;
        this.modelSlug = cosmetic.getTitle() != null ? cosmetic.getTitle() : cosmetic.getSlug();

        LOGGER.info("Loading model for {}", modelSlug);
        AnchorConfig anchorConfig;
        @Nullable CosmeticRenderMetadata loadedMetadata;
        // Declared outside the try so that meshes read before a later failure can still be closed
        // in the catch.
        List<VertexMesh> models = null;
        try {
            Path base = CosmeticsInitializer.cosmeticsPath(cosmetic.getIcon());
            // All three files live in the directory derived from the cosmetic icon. For example,
            // stem Hat gives Hat.obj, Hat.json and Hat.meta.json.
            models = ObjModelLoader.loadModelFromPath(base.resolve(modelSlug + ".obj"));

            Path modelDataPath = base.resolve(modelSlug + ".json");
            try (FileSource resource = Sources.fromPath(modelDataPath)) {
                anchorConfig = resource.read(AnchorConfig.class);
            }

            Path modelMetadataPath = base.resolve(modelSlug + ".meta.json");
            // Metadata is optional: any failure here is logged, leaves metadata null and does not
            // fail the load.
            try (FileSource resource = Sources.fromPath(modelMetadataPath)) {
                loadedMetadata = resource.read(CosmeticRenderMetadata.class);
            } catch (Throwable t) {
                loadedMetadata = null;
                LOGGER.warn("Failed to load metadata for model {}, Reason: {}", modelSlug, LoggerFactory2.getStackTrace(t));
            }
        } catch (Exception e) {
            // A failure reading the meshes or the anchor JSON aborts loading. Meshes already read
            // are closed one by one, and close errors are ignored so that every mesh gets a try.
            LOGGER.error("Failed to load model for {}. Reason: {}", modelSlug, e.getMessage());
            if (models != null) {
                for (VertexMesh mesh : models) {
                    try {
                        mesh.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            this.loaded = false;
            this.data = null;
            this.metadata = null;
            return;
        }

        // A null anchor config also aborts loading and closes every mesh. models cannot be null
        // here, because the OBJ load succeeded.
        if (anchorConfig == null) {
            for (VertexMesh mesh : models) {
                mesh.close();
            }
            this.loaded = false;
            this.data = null;
            this.metadata = null;
            return;
        }

        // The mesh count must equal the anchor entry count; for example, 3 meshes and 2 anchors
        // fail the whole load. Equal counts still allow single entries to be skipped below.
        if (models.size() != anchorConfig.getAnchors().size()) {
            LOGGER.error("Failed to load model for {}. Reason: models and anchors size mismatch. Amount of models loaded: {}, Amount of anchors loaded: {}", modelSlug, models.size(), anchorConfig.getAnchors().size());
            for (VertexMesh mesh : models) {
                mesh.close();
            }
            this.loaded = false;
            this.data = null;
            this.metadata = null;
            return;
        }

        this.data = anchorConfig;
        this.metadata = loadedMetadata;

        // Starts with every mesh and loses each one that gets paired; the meshes still in it after
        // the loop are closed.
        Set<VertexMesh> unmatchedMeshes = new HashSet<>(models);

        Map<String, String> anchorData = data.getAnchors();
        for (Map.Entry<String, String> entry : anchorData.entrySet()) {
            String meshName = entry.getKey();
            String anchorIdentifier = entry.getValue();

            // Linear search by name where the first match wins, so a second mesh with the same
            // name is never paired and is closed as unmatched.
            VertexMesh mesh = models.stream().filter(m -> m.getName().equals(meshName)).findFirst().orElse(null);
            if (mesh == null) {
                LOGGER.error("Error while loading {}. models1 does not contain {} mesh. Skipping this anchor.", modelSlug, meshName);
                continue;
            }

            // An unregistered identifier skips this entry, so its mesh stays unmatched and is
            // closed below.
            ModelAnchor anchor = ModelAnchor.getAnchorByIdentifier(anchorIdentifier);
            if (anchor == null) {
                LOGGER.error("Error while loading {}. Anchor {} for model {} is not registered within CosmeticsAnchor.", modelSlug, anchorIdentifier, meshName);
                continue;
            }

            pairs.add(new Pair2<>(mesh, anchor));
            unmatchedMeshes.remove(mesh);
        }

        for (VertexMesh unmatchedMesh : unmatchedMeshes) {
            LOGGER.warn("Closing unmatched mesh {} from model {}", unmatchedMesh.getName(), modelSlug);
            unmatchedMesh.close();
        }

        // loaded is true even if entries were skipped, so pairs may hold fewer meshes than the
        // model file has.
        this.loaded = true;
    }

    @Override
    public String getSlug() {
        return cosmetic.getSlug();
    }

    @Override
    public String getModelSlug() {
        return modelSlug;
    }

    public List<Pair2<VertexMesh, ModelAnchor>> getPairs() {
        // Read-only view of the live list, which becomes empty after close.
        return Collections.unmodifiableList(pairs);
    }

    public Cosmetic getCosmetic() {
        return cosmetic;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public @Nullable AnimationAtlas loadTexture(FrameSelection settings) {
        TextureManager textureManager = GuiceServices.getInstance(TextureManager.class);

        // A null atlas from the manager is passed back to the caller as null.
        LockedLifetime<AnimationAtlas> atlas = textureManager.getAtlas(new CosmeticPlacement(cosmetic, settings));
        if (atlas == null) return null;

        // The atlas is read while its guard is held, and try-with-resources releases the guard on
        // return.
        try (LockedLifetime.LockGuard ignored = atlas.acquireGuard()) {
            return atlas.get();
        }
    }

    @Override
    public BoundingBox load(MatrixStack stack) {
        // Grows an empty box by each paired mesh's box under the given matrix stack. With no
        // pairs, for example after a failed load, the empty box is returned.
        BoundingBox result = BoundingBox.empty();

        for (var pair : pairs) {
            result.include(pair.getFirst().computeBoundingBox(stack));
        }

        return result;
    }

    @Override
    public void close() {
        // Tries to close every mesh even if some throw: the first failure is kept and later ones
        // are added to it as suppressed. The list is cleared before anything is rethrown. A
        // RuntimeException is rethrown unchanged, and any other Throwable is wrapped in a new
        // RuntimeException.
        Throwable firstException = null;
        for (Pair2<VertexMesh, ModelAnchor> pair : this.pairs) {
            try {
                pair.getFirst().close();
            } catch (Throwable t) {
                if (firstException == null) {
                    firstException = t;
                } else {
                    firstException.addSuppressed(t);
                }
            }
        }
        this.pairs.clear();
        if (firstException instanceof RuntimeException re) {
            throw re;
        }
        if (firstException != null) {
            throw new RuntimeException("Failed to close MeshCosmeticsModel", firstException);
        }
    }
}
