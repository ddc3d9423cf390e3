/*
 * Lists nine resource states, with UNDEFINED first at ordinal zero.
 */
package net.selvotro.feather;

public enum ResourceState {
    UNDEFINED,
    COLOR_RT_WRITE,
    COLOR_RT_READ,
    DEPTH_RT_WRITE,
    DEPTH_RT_READ,
    SHADER_READ,
    SHADER_READ_WRITE,
    TRANSFER_SRC,
    TRANSFER_DST
}
