/*
 * Forwards each framebuffer bind reported through the GlfwHooks callbacks to GlState, with target
 * and framebuffer unchanged.
 */
package net.selvotro.feather.renderer.opengl;

import gg.telvavio.lwjgl.GlfwHooks;

import net.selvotro.feather.GlState;

public class DawnGlfwHooks implements GlfwHooks.Callbacks {
    @Override
    public void bindFramebuffer(final int target, final int framebuffer) {
        GlState.bindFramebuffer(target, framebuffer);
    }
}
