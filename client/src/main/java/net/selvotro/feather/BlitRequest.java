/*
 * Carries the inputs of one blit as final fields: a source texture and region, a destination
 * texture and region, and the filter applied when scaling between them.
 */
package net.selvotro.feather;

public class BlitRequest {
    public final TextureHandle srcTexture;
    public final ClipRegion srcRegion;
    public final TextureHandle dstTexture;
    public final ClipRegion dstRegion;
    public final FilterMode2 scalingFilter;

    /**
     * Stores each argument as given, with no null or range checks.
     */
    public BlitRequest(TextureHandle srcTexture, ClipRegion srcRegion, TextureHandle dstTexture, ClipRegion dstRegion, FilterMode2 scalingFilter) {
        this.srcTexture = srcTexture;
        this.srcRegion = srcRegion;
        this.dstTexture = dstTexture;
        this.dstRegion = dstRegion;
        this.scalingFilter = scalingFilter;
    }
}
