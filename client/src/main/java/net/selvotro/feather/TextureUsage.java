/*
 * Flags describing how a texture may be used; the constants carry no data of their own.
 */
package net.selvotro.feather;

public enum TextureUsage {
    TRANSFER_SRC,
    TRANSFER_DST,
    RENDER_TARGET,
    CUBE_COMPATIBLE,
    SHADER_RESOURCE,
    UAV,
    GENERATE_MIPS,
    MEMORYLESS,
    NO_POOLING,
    READ_ONLY,
    SHARED,
    TRANSIENT
}
