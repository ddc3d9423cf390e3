/*
 * Names the graphics API in use: OpenGL or Vulkan.
 */
package net.selvotro.feather;

public enum RenderBackend2 {
    OPENGL,
    VULKAN
}
