// Stand-in for the game's render class com.mojang.blaze3d.systems.RenderSystem: a plain placeholder with only the members the client code uses; no game logic.
// initRenderer makes the GL device on the window's current context (as the game does), pollEvents polls the window's
// events, flipFrame swaps the window's buffers.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.class_1041;
import net.minecraft.class_10219;
import net.minecraft.class_10366;
import net.minecraft.class_10865;
import net.minecraft.class_11219;
import net.minecraft.class_12137;
import net.minecraft.class_12289;
import org.lwjgl.glfw.GLFW;
import org.joml.Matrix4fStack;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

public class RenderSystem {
    public static int PROJECTION_MATRIX_UBO_SIZE = 64; // one mat4
    public static Matrix4fStack modelViewStack = new Matrix4fStack(16);
    public static GpuTextureView outputColorTextureOverride;
    public static GpuTextureView outputDepthTextureOverride;
    public static void backupProjectionMatrix() {}
    public static void disableScissorForRenderTypeDraws() {}
    public static void enableScissorForRenderTypeDraws(int a0, int a1, int a2, int a3) {}
    private static GpuDevice device;
    private static Thread renderThread;
    // The game's renderer initialisation: the GL device on the window's context, made current on this thread.
    public static void initRenderer(long window, int debugVerbosity, boolean sync, class_12289 shaderSource, boolean renderDebugLabels) {
        renderThread = Thread.currentThread();
        device = new class_10865(window, debugVerbosity, sync, shaderSource, renderDebugLabels);
    }
    public static void pollEvents() { GLFW.glfwPollEvents(); }
    // Ends a frame: the window's buffers are swapped and its events polled.
    public static void flipFrame(class_1041 window, class_10219 frameCapture) {
        GLFW.glfwSwapBuffers(window.method_4490());
        pollEvents();
    }
    public static GpuDevice getDevice() { return device; }
    public static RenderSystem.DynamicUniforms getDynamicUniforms() { return null; }
    public static Matrix4fc getModelViewMatrix() { return modelViewStack; }
    public static Matrix4fStack getModelViewStack() { return modelViewStack; }
    // The projection, fog and lights the shaders use, as last set.
    private static GpuBufferSlice projectionMatrixBuffer;
    private static class_10366 projectionType;
    private static GpuBufferSlice shaderFog;
    private static GpuBufferSlice shaderLights;
    public static GpuBufferSlice getProjectionMatrixBuffer() { return projectionMatrixBuffer; }
    public static class_10366 getProjectionType() { return projectionType; }
    private static final RenderSystem.SamplerCache samplerCache = new RenderSystem.SamplerCache();
    public static RenderSystem.SamplerCache getSamplerCache() { return samplerCache; }
    // The scissor state that render type draws use (the program saves and restores it around its command lists).
    private static final class_11219 scissorStateForRenderTypeDraws = new class_11219();
    public static class_11219 getScissorStateForRenderTypeDraws() { return scissorStateForRenderTypeDraws; }
    // The sequential index buffers, one a mode (class_5590).
    private static final java.util.Map<VertexFormat.class_5596, RenderSystem.class_5590> sequentialBuffers = new java.util.EnumMap<>(VertexFormat.class_5596.class);
    public static RenderSystem.class_5590 getSequentialBuffer(Object a0) {
        return sequentialBuffers.computeIfAbsent((VertexFormat.class_5596) a0, RenderSystem.class_5590::new);
    }
    public static GpuBufferSlice getShaderFog() { return shaderFog; }
    public static GpuBufferSlice getShaderLights() { return shaderLights; }
    public static boolean isOnRenderThread() { return Thread.currentThread() == renderThread; }
    public static void setProjectionMatrix(GpuBufferSlice a0, class_10366 a1) { projectionMatrixBuffer = a0; projectionType = a1; }
    public static void setShaderFog(GpuBufferSlice a0) { shaderFog = a0; }
    public static void setShaderLights(GpuBufferSlice a0) { shaderLights = a0; }
    public static class DynamicUniforms {
        public GpuBufferSlice method_71106(Matrix4fc a0, Vector4fc a1, Vector3fc a2, Matrix4fc a3) { return null; }
    }
    // One sampler for each addressing and filtering.
    public static class SamplerCache {
        private final java.util.Map<java.util.List<Object>, class_12137> samplers = new java.util.concurrent.ConcurrentHashMap<>();
        public class_12137 method_75293(AddressMode a0, AddressMode a1, FilterMode a2, FilterMode a3, boolean a4) {
            return samplers.computeIfAbsent(java.util.Arrays.asList(a0, a1, a2, a3, a4), key -> new class_12137(a0, a1, a2, a3, a4));
        }
    }
    // A sequential index buffer: a GL buffer of 32-bit indices that draw a mode's vertices in order; lines and quads
    // as two triangles a four vertices (0 1 2, 2 3 0), as the mode's method_31973 counts their indices.
    public static class class_5590 {
        private static final int[] QUAD = {0, 1, 2, 2, 3, 0};
        private final VertexFormat.class_5596 mode;
        private GpuBuffer field_54299;
        private int indexCount;
        class_5590(VertexFormat.class_5596 mode) { this.mode = mode; }
        // Makes the buffer hold at least the given indices (a new, larger buffer when it holds fewer).
        public void method_31920(int a0) {
            if (field_54299 != null && a0 <= indexCount) {
                return;
            }
            int count = Math.max(a0, indexCount * 2);
            boolean quads = mode.method_31973(4) == 6;
            java.nio.ByteBuffer indices = org.lwjgl.system.MemoryUtil.memAlloc(count * 4);
            for (int i = 0; i < count; i++) {
                indices.putInt(quads ? i / 6 * 4 + QUAD[i % 6] : i);
            }
            indices.flip();
            field_54299 = device.createBuffer(() -> "Sequential indices " + mode, GpuBuffer.USAGE_INDEX | GpuBuffer.USAGE_COPY_DST, count * 4);
            device.createCommandEncoder().writeToBuffer(field_54299.slice(), indices);
            org.lwjgl.system.MemoryUtil.memFree(indices);
            indexCount = count;
        }
        public VertexFormat.class_5595 method_31924() { return VertexFormat.class_5595.field_27373; }
        public boolean method_43409(int a0) { return false; }
        // The buffer, made to hold at least the given indices.
        public GpuBuffer method_68274(int a0) {
            method_31920(a0);
            return field_54299;
        }
    }
}
