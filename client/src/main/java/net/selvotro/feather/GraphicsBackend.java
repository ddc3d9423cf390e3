/*
 * Names the two graphics APIs, OpenGL and Vulkan, a backend can use.
 */
package net.selvotro.feather;

public enum GraphicsBackend {
    OPENGL,
    VULKAN
}
