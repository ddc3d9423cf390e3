package net.selvotro.feather;

/**
 * Interface representing a loaded model that can be closed.
 */
public interface ModelAsset extends AutoCloseable {

    String getSlug();

    /**
     * Returns the model's slug.
     */
    String getModelSlug();

    BoundingBox load(MatrixStack poseStack);

    /**
     * Declared without throws, so try-with-resources needs no checked-exception handling.
     */
    @Override
    void close();

}
