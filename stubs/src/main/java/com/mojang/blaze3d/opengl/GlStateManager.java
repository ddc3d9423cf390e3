// Stand-in for the game's render class com.mojang.blaze3d.opengl.GlStateManager: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.opengl;

public class GlStateManager {
    public static GlStateManager.BlendState BLEND = new BlendState();
    public static GlStateManager.DepthState DEPTH = new DepthState();
    public static void _activeTexture(int a0) {}
    public static void _bindTexture(int a0) {}
    public static void _blendFuncSeparate(int a0, int a1, int a2, int a3) { BLEND.field_5049 = a0; BLEND.field_5048 = a1; BLEND.field_5047 = a2; BLEND.field_5046 = a3; }
    public static void _clear(int a0) {}
    public static void _colorMask(boolean a0, boolean a1, boolean a2, boolean a3) {}
    public static void _deleteTexture(int a0) {}
    public static void _depthFunc(int a0) { DEPTH.field_5075 = a0; }
    public static void _depthMask(boolean a0) { DEPTH.field_5076 = a0; }
    public static void _disableBlend() { BLEND.field_5045.field_5051 = false; }
    public static void _disableCull() {}
    public static void _disableDepthTest() { DEPTH.field_5074.field_5051 = false; }
    public static void _disablePolygonOffset() {}
    public static void _disableScissorTest() {}
    public static void _enableBlend() { BLEND.field_5045.field_5051 = true; }
    public static void _enableCull() {}
    public static void _enableDepthTest() { DEPTH.field_5074.field_5051 = true; }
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
    public static class BooleanState {
        public boolean field_5051;
    }
    public static class BlendState {
        public final GlStateManager.BooleanState field_5045 = new BooleanState();
        public int field_5046;
        public int field_5047;
        public int field_5048;
        public int field_5049;
    }
    public static class DepthState {
        public final GlStateManager.BooleanState field_5074 = new BooleanState();
        public int field_5075;
        public boolean field_5076;
    }
}
