// Stand-in for the game's render class com.mojang.blaze3d.opengl.GlStateManager: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.opengl;

public class GlStateManager {
    public static GlStateManager.BlendState BLEND = new BlendState();
    public static GlStateManager.DepthState DEPTH = new DepthState();
    public static void _activeTexture(int a0) {}
    public static void _bindTexture(int a0) {}
    public static void _blendFuncSeparate(int a0, int a1, int a2, int a3) {}
    public static void _clear(int a0) {}
    public static void _colorMask(boolean a0, boolean a1, boolean a2, boolean a3) {}
    public static void _deleteTexture(int a0) {}
    public static void _depthFunc(int a0) {}
    public static void _depthMask(boolean a0) {}
    public static void _disableBlend() {}
    public static void _disableCull() {}
    public static void _disableDepthTest() {}
    public static void _disablePolygonOffset() {}
    public static void _disableScissorTest() {}
    public static void _enableBlend() {}
    public static void _enableCull() {}
    public static void _enableDepthTest() {}
    public static void _enablePolygonOffset() {}
    public static void _enableScissorTest() {}
    public static int _genTexture() { return 0; }
    public static void _glBindAttribLocation(int a0, int a1, String a2) {}
    public static void _glBindBuffer(int a0, int a1) {}
    public static void _glBindFramebuffer(int a0, int a1) {}
    public static void _glBindVertexArray(int a0) {}
    public static void _glDeleteFramebuffers(int a0) {}
    public static void _glUseProgram(int a0) {}
    public static void _polygonMode(int a0, int a1) {}
    public static void _polygonOffset(float a0, float a1) {}
    public static void _viewport(int a0, int a1, int a2, int a3) {}
    public static class BlendState {
    }
    public static class DepthState {
    }
}
