package net.selvotro.feather;

/**
 * Named handle representing a texture.
 * <p>
 * This class is abstract to allow backend-specific implementations.
 */
public abstract class TextureHandle {

    /**
     * Gets the name of this texture handle.
     *
     * @return texture handle name
     */
    public abstract String getName();

    /**
     * Uses the subclass's getName(), so the output shows whatever name it reports.
     */
    @Override
    public String toString() {
        return "TextureHandle{name='" + getName() + "'}";
    }
}
