/*
 * Defines two shared cache keys, for world color and world depth attachments, both with external
 * cache scope.
 */
package net.selvotro.feather;

public class WorldAttachments {
    /**
     * Requires exactly the RGBA16F format, whereas WORLD_DEPTH below accepts any depth format.
     */
    public static CacheKey WORLD_COLOR0 = new CacheKey(
            "WorldColor0", new FormatMatcher.Exact(
            TextureInternalFormat.RGBA16F),
            new AttachmentSpec.Default(),
            CacheKey.CacheScope.EXTERNAL );

    public static CacheKey WORLD_DEPTH = new CacheKey(
            "WorldDepth",
            new FormatMatcher.DepthAny(),
            new AttachmentSpec.Default(),
            CacheKey.CacheScope.EXTERNAL );
}
