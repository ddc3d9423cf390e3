package net.selvotro.feather;

public interface CosmeticProvider {

    /**
     * The slug identifies this cosmetic.
     */
    String getSlug();

    String getModelSlug();

    MutableBox createRenderer(MatrixStack context);
}
