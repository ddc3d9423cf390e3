/*
 * Face-culling choices; CopycatBlitRenderPass selects BACK for its pipeline.
 */
package net.selvotro.feather;

public enum CullMode {
    NONE,
    FRONT,
    BACK,
    FRONT_AND_BACK
}
