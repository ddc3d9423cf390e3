/*
 * Supplies light and dark theme textures plus a metadata matrix transform.
 */
package net.selvotro.feather;

public interface ThemeDataProvider {
    TextureHandle getLightTheme();

    TextureHandle getDarkTheme();

    MatrixTransform getMetadata();
}
