/*
 * The three stages a shader program can be compiled for.
 */
package net.selvotro.feather;

public enum ShaderStage {
    VERTEX,
    FRAGMENT,
    COMPUTE
}
