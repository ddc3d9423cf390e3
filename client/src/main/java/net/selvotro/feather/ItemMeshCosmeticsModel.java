/*
 * Loads a mesh-based cosmetic from its category folder. It reads <modelSlug>.obj for the meshes,
 * <modelSlug>.json for the anchor map and the optional <modelSlug>.meta.json for metadata. Each
 * mesh named in the anchor map is then bound to a registered ModelAnchor. If loading fails, the
 * constructor logs the error and leaves loaded false with config and metadata null, rather than
 * throwing. The bound meshes are later baked into one bounding box by createRenderer.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ItemMeshCosmeticsModel implements CosmeticProvider {

    private final CosmeticItem cosmetic;
    /**
     * Holds only the pairs whose mesh and anchor were both found. Entries that were skipped leave
     * no trace here.
     */
    private final List<Pair2<TerrainMesh, ModelAnchor>> anchorBindings = new ArrayList<>();

    private final String modelSlug;
    protected final boolean loaded;
    protected final AnchorsResponse config;
    @Nullable
    final HeldItemConfig metadata;

    public ItemMeshCosmeticsModel(CosmeticItem cosmetic) {
        this.cosmetic = cosmetic;

        // The explicit model name wins. When it is null, the cosmetic's slug names the files.
        this.modelSlug = cosmetic.getModel() != null ? cosmetic.getModel() : cosmetic.getSlug();

        FeatherLog.FeatherLogger.infoFormatted(
                "MeshCosmeticsModel",
                "Loading model for {}",
                this.modelSlug);

        List<TerrainMesh> models1;
        AnchorsResponse anchors;

        HeldItemConfig metadata;
        try {
            Path directory = GeckoLibCosmetics.getCategoryDirectory(cosmetic.getType());

            // Failures from the category lookup, the OBJ loader or the anchor file fall to the
            // outer catch and mark the model as not loaded. The anchor source is closed by
            // try-with-resources.
            models1 = ObjLoader.load(directory.resolve(this.modelSlug + ".obj"));
            try (FileSource source = Sources.fromPath(directory.resolve(this.modelSlug + ".json"))) {
                anchors = source.read(AnchorsResponse.class);
            }

            Path metadataFile = directory.resolve(this.modelSlug + ".meta.json");
            // Metadata is optional. Any Throwable here, including one from opening the file, only
            // logs a warning with the stack trace and leaves metadata null, while loading
            // continues.
            try (FileSource source = Sources.fromPath(metadataFile)) {
                metadata = source.read(HeldItemConfig.class);
            } catch (Throwable e) {
                metadata = null;
                FeatherLog.FeatherLogger.warnFormatted(
                        "MeshCosmeticsModel",
                        "Failed to load metadata for model {}, Reason: {}",
                        this.modelSlug,
                        FeatherLog.stackTrace(e));
            }
        } catch (Exception e) {
            FeatherLog.FeatherLogger.errorFormatted(
                    "MeshCosmeticsModel",
                    "Failed to load model for {}. Reason: {}",
                    this.modelSlug,
                    e.getMessage());

            // The final fields must be definitely assigned on every path that leaves the
            // constructor, so each early return sets all three.
            this.loaded = false;
            this.config = null;
            this.metadata = null;

            return;
        }

        // A null anchor document fails the load without any log entry.
        if (anchors == null) {
            this.loaded = false;
            this.config = null;
            this.metadata = null;

            return;
        }

        // The counts must match exactly. For example, 3 meshes and 2 anchors fail the load.
        // Matching counts do not guarantee matching names; those are checked per anchor below.
        if (models1.size() != anchors.getAnchors().size()) {
            FeatherLog.FeatherLogger.errorFormatted(
                    "MeshCosmeticsModel",
                    "Failed to load model for {}. Reason: models and anchors size mismatch. Amount of models loaded: {}, Amount of anchors loaded: {}",
                    this.modelSlug,
                    models1.size(),
                    anchors.getAnchors().size());

            this.loaded = false;
            this.config = null;
            this.metadata = null;

            return;
        }

        // loaded stays true even if some anchors are skipped below, so a loaded model may have
        // fewer bindings than anchors.
        this.loaded = true;

        this.config = anchors;
        this.metadata = metadata;

        for (Map.Entry<String, String> entry : this.config.getAnchors().entrySet()) {
            String name = entry.getKey();
            String identifier = entry.getValue();

            // Finds the first mesh whose name equals the anchor key. Duplicate mesh names resolve
            // to the earliest one.
            TerrainMesh mesh = models1.stream().filter(model -> model.getName().equals(name)).findFirst().orElse(null);
            if (mesh == null) {
                FeatherLog.FeatherLogger.errorFormatted(
                        "MeshCosmeticsModel",
                        "Error while loading {}. models1 does not contain {} mesh. Skipping this anchor.",
                        this.modelSlug,
                        name);

                continue;
            }

            ModelAnchor gltfAnchor = ModelAnchor.getAnchorByIdentifier(identifier);
            if (gltfAnchor == null) {
                FeatherLog.FeatherLogger.errorFormatted(
                        "MeshCosmeticsModel",
                        "Error while loading {}. Anchor {} for model {} is not registered within CosmeticsAnchor.",
                        this.modelSlug,
                        identifier,
                        name);

                continue;
            }

            anchorBindings.add(new Pair2<>(mesh, gltfAnchor));
        }
    }

    @Override
    public String getSlug() {
        return this.cosmetic.getSlug();
    }

    @Override
    public String getModelSlug() {
        return this.modelSlug;
    }

    public List<Pair2<TerrainMesh, ModelAnchor>> getAnchorBindings() {
        return this.anchorBindings;
    }

    public CosmeticItem getCosmetic() {
        return this.cosmetic;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Returns null when the texture manager holds no atlas resource for this cosmetic.
     */
    @Nullable
    public Atlas getCachedData() {
        ManagedResource<Atlas> data = CosmeticsTextureManager.getInstance().getAtlas(this.cosmetic);
        if (data != null) {
            return data.get();
        }
        return null;
    }

    /**
     * Starts from an empty box and grows it by each bound mesh's built geometry. With no bindings
     * the returned box stays empty.
     */
    @Override
    public MutableBox createRenderer(MatrixStack context) {
        MutableBox bakedBox = MutableBox.createEmpty();
        for (Pair2<TerrainMesh, ModelAnchor> anchorInfo : anchorBindings) {
            bakedBox.includeBox(anchorInfo.getFirst().buildMesh(context));
        }

        return bakedBox;
    }
}
