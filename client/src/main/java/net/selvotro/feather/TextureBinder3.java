package net.selvotro.feather;

/**
 * Receives a texture and applies its binding to a command collector.
 */
public interface TextureBinder3 {
    /**
     * The texture is set first; apply then writes its binding into a command collector.
     */
    void setTexture(TextureHandle texture);
    void apply(CommandCollector commands);
}
