/*
 * Static rendering helpers built around a deque of pose objects whose head is the current pose.
 * Every transform helper acts on that head, so pushPose, pushMatrix or beginDraw must have pushed
 * an entry first, and popPose must balance each push. init must run before the texture helpers,
 * because it captures the texture manager they use. runWithErrorCheck and runAsync run a task on
 * the render thread with GL error checks around it. GraphicsInternal.MatrixEmulator maps
 * fixed-function style matrix calls onto JOML matrices.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.Future;
import java.util.function.Supplier;

import net.selvotro.feather.mixin.client.GuiSpritesAccessor;
import net.minecraft.class_1044;
import net.minecraft.class_1049;
import net.minecraft.class_1058;
import net.minecraft.class_1060;
import net.minecraft.class_10868;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

public final class RenderMatrices {
    private RenderMatrices() {
    }

    public static final float DEFAULT_WIDTH = 7;
    public static final float DEFAULT_ALPHA = 1;
    public static final float DEFAULT_SCALE = 1;

    public static Matrix4f currentMatrix = new Matrix4f();

    private static class_327 font;
    private static class_1060 textureManager;
    /**
     * Works as a LIFO: push adds at the head, and peek and pop read the head. ArrayDeque rejects
     * null, so pushing null throws NullPointerException, and pop on an empty deque throws
     * NoSuchElementException.
     */
    private static final Deque<class_4587> poseStack = new ArrayDeque<>();
    /**
     * Set by both beginDraw and GraphicsInternal.setDrawContext; popPose leaves it alone, so it
     * keeps the last value set.
     */
    static class_332 drawContext = null;

    /**
     * Must run before getTexture or registerTexture, which dereference textureManager.
     * copyDepthBuffer on renderEndEvent and renderCopycat(true) on HUD_OVERLAY are registered only
     * when OptifineCompat reports presence.
     */
    public static void init() {
        font = class_310.method_1551().field_1772;
        textureManager = class_310.method_1551().method_1531();
        GraphicsDebugBridge.init();

        if (IrisSupport.isIrisLoaded() || OptifineCompat.isOptifinePresent()) {
            MainTargetCopycat.getTextureId();
        }
        if (OptifineCompat.isOptifinePresent()) {
            RenderEvents.renderEndEvent.register(context -> {
                MainTargetCopycat.WorldPassCopycat.copyDepthBuffer();
            });
            EventManager.HUD_OVERLAY.register((context) -> {
                MainTargetCopycat.WorldPassCopycat.renderCopycat(true);
            });
        }

        if (NgfxInjector.isInjected()) {
            var lazyKeyBindRegistry = LazyInstance.of(KeybindHandler.class);
            // Logs an error and skips the keybind when the registry is not available.
            if (lazyKeyBindRegistry.get() == null) {
                FeatherLog.FeatherLogger.error("Nsight", "KeyBindRegistry not available");
                return;
            }
            // The combination is built once, and the supplier returns that same instance on every
            // call; the bound action is NgfxInjector::shutdown.
            var key = KeyCombination.ofKeys(123);
            lazyKeyBindRegistry.get().addKeybind(() -> key, NgfxInjector::shutdown);
        }
    }

    /**
     * getStackTrace()[3] skips the getStackTrace frame, this method and its direct caller, so it
     * usually names the caller of whatever invoked this method. The line is indented one space per
     * deque entry and ends with the depth appended with no separator.
     */
    private static void logPush() {
        FeatherLog.FeatherLogger.info("Graphics", indent(poseStack.size()) + "PUSH " + Thread.currentThread().getStackTrace()[3].toString() + poseStack.size());
    }

    private static void logPop() {
        FeatherLog.FeatherLogger.info("Graphics", indent(poseStack.size()) + "POP " + Thread.currentThread().getStackTrace()[3].toString() + poseStack.size());
    }

    /**
     * Builds l spaces from a byte array, so 3 gives three spaces and 0 gives an empty string; a
     * negative l throws NegativeArraySizeException.
     */
    private static String indent(int l) {
        var arr = new byte[l];
        Arrays.fill(arr, (byte) ' ');
        return new String(arr);
    }

    /**
     * The pushed pose becomes the current one, and every transform helper acts on it until popPose
     * removes it.
     */
    @Deprecated
    public static void pushPose(class_4587 matrices) {
        poseStack.push(matrices);
    }

    @Deprecated
    public static void deprecatedNoop(Void v) { }

    @Deprecated
    public static void pushMatrix(Matrix4fStack matrixStack) {
        // Wraps the JOML stack in Matrix4fPoseStack so it can sit on the same deque as the
        // class_4587 entries.
        var pose = new Matrix4fPoseStack(matrixStack);
        poseStack.push(pose);
    }

    public static void assertTop(class_4587 poseStack2) {
        // Compares by reference, not equals, and runs only when the JVM has assertions enabled;
        // otherwise the call does nothing.
        assert peekPose() == poseStack2 : "[Feather::Graphics] Pose stack assertion failed";
    }

    /**
     * Records the draw context and pushes a GuiPoseStack over it; the caller must call popPose
     * afterwards to keep the deque balanced.
     */
    @Deprecated
    public static void beginDraw(class_332 drawContext) {
        RenderMatrices.drawContext = drawContext;

        var pose = createPoseStack(drawContext);
        pushPose(pose);
    }

    @Deprecated
    public static class_4587 createPoseStack(class_332 drawContext) {
        return new GuiPoseStack(drawContext);
    }

    /**
     * Returns null when the deque is empty, which makes every transform helper below throw
     * NullPointerException.
     */
    @Deprecated
    public static class_4587 peekPose() {
        return poseStack.peek();
    }

    public static int poseDepth() {
        return poseStack.size();
    }

    public static void popPose() {
        poseStack.pop();
    }

    @Deprecated
    public static class_332 getDrawContext() {
        return drawContext;
    }

    /**
     * Reads the matrix through the top pose's method_23760() entry, so a pose must have been
     * pushed.
     */
    public static Matrix4f currentModelMatrix() {
        return peekPose().method_23760().method_23761();
    }

    public static boolean isOnRenderThread() {
        return RenderSystem.isOnRenderThread();
    }

    public static int getGlTextureId(class_2960 id) {
        var texture = getTexture(id);
        // FeatherTexture instances report their own GL id; any other texture must return a
        // class_10868 from method_68004, or the cast throws ClassCastException.
        if (texture instanceof FeatherTexture txt) {
            return txt.getGlId();
        }

        return ((class_10868) texture.method_68004()).method_68427();
    }

    public static class_1044 getTexture(class_2960 id) {
        // A missing id is filled with a new class_1049 registered under that id, so the next call
        // finds that same instance.
        class_1044 texture = textureManager.method_4619(id);
        if (texture == null) {
            texture = new class_1049(id);
            textureManager.method_4616(id, texture);
        }
        return texture;
    }

    /**
     * Unlike getTexture, creates and registers a new class_1049 without first looking for an
     * existing entry.
     */
    public static void registerTexture(class_2960 id) {
        var texture = new class_1049(id);
        textureManager.method_4616(id, texture);
    }

    /**
     * Works inside the current pose entry rather than on the deque, so poseDepth() stays the same;
     * pair it with popStack while that same entry is on top.
     */
    public static void pushStack() {
        peekPose().method_22903();
    }

    public static void popStack() {
        peekPose().method_22909();
    }

    public static void setIdentity() {
        peekPose().method_34426();
    }

    public static void translate(float x, float y, float z) {
        peekPose().method_46416(x, y, z);
    }

    public static void translateDouble(double x, double y, double z) {
        peekPose().method_22904(x, y, z);
    }

    public static void rotateAxis(float angle, float x, float y, float z) {
        // fromAxisAngleDeg takes the axis first and the angle in degrees last, so rotateAxis(90,
        // 0, 1, 0) turns 90 degrees about the y axis.
        var rot = new Quaternionf();
        rot.fromAxisAngleDeg(x, y, z, angle);
        peekPose().method_22907(rot);
    }

    private final static Vector3f scratchVector = new Vector3f();
    public static void rotate(Quaternionf quaternion) {
        peekPose().method_22907(quaternion);
    }

    /**
     * Unlike rotateAxis, the angle goes to rotation() unchanged, with no degree conversion here.
     */
    public static void rotateX(float angle) {
        peekPose().method_22907(class_7833.field_40714.rotation(angle));
    }

    public static void rotateY(float angle) {
        peekPose().method_22907(class_7833.field_40716.rotation(angle));
    }

    public static void rotateZ(float angle) {
        peekPose().method_22907(class_7833.field_40718.rotation(angle));
    }

    public static void scaleUniform(float scale) {
        scale(scale, scale, scale);
    }

    public static void scale(float x, float y, float z) {
        peekPose().method_22905(x, y, z);
    }

    public static void scaleDouble(double x, double y, double z) {
        // Each factor is narrowed to float, so any precision beyond float is lost.
        peekPose().method_22905((float) x, (float) y, (float) z);
    }

    /**
     * Returns the GL error code read after the task (0 when none), -1 when the task threw, or -100
     * when waiting for the scheduled run failed. A throwing task yields -1, not -100, because the
     * wrapper catches the exception before the Future can see it.
     */
    public static int runWithErrorCheck(Runnable task, String name) {
        var errorCheckRunnable = wrapWithGlCheck(task, "lambda", name);
        // On the render thread, the task runs inline on the calling thread. Otherwise it is handed
        // to the settings executor and this call blocks until it finishes.
        if (WishMod.isOnRenderThread())
            return errorCheckRunnable.get();

        try {
            return WishMod.getScheduler().submitToMainThread(errorCheckRunnable).get();
        } catch (Throwable t) {
            return -100;
        }
    }

    @Nullable
    public static Future<Integer> runAsync(Runnable task, String name) {
        // On the render thread the task runs at once, its result is discarded and null is
        // returned, so callers must null-check before using the Future.
        var errorCheckRunnable = wrapWithGlCheck(task, "async", name);
        if (WishMod.isOnRenderThread()) {
            errorCheckRunnable.get();
            return null;
        }

        return WishMod.getScheduler().submitToMainThread(errorCheckRunnable);
    }

    private static Supplier<Integer> wrapWithGlCheck(Runnable task, String extendedName, String name) {
        return () -> {
            // glGetError reads and clears one pending error flag, so an error left by earlier code
            // is logged here rather than blamed on the task.
            var error = GL11.glGetError();
            if (error != 0) {
                FeatherLog.FeatherLogger.errorFormatted("Graphics::" + extendedName, "Caught an exception before executing {}: {}", name, error);
            }
            try {
                task.run();
            } catch (Throwable t) {
                FeatherLog.FeatherLogger.error("Graphics::" + extendedName, "Caught an exception: " + name);
                t.printStackTrace();
                return -1;
            }

            // This second read is the task's own result, where 0 means the task raised no new
            // error.
            error = GL11.glGetError();
            return error;
        };
    }

    public static String errorName(int error) {
        // GL11.GL_INVALID_ENUM maps to its own name, while values not listed, such as the -1 and
        // -100 results of runWithErrorCheck, map to UNKNOWN.
        return switch (error) {
            default -> "UNKNOWN";
            case GL11.GL_NO_ERROR -> "GL_NO_ERROR";
            case GL11.GL_INVALID_ENUM -> "GL_INVALID_ENUM";
            case GL11.GL_INVALID_VALUE -> "GL_INVALID_VALUE";
            case GL11.GL_INVALID_OPERATION -> "GL_INVALID_OPERATION";
            case GL11.GL_STACK_OVERFLOW -> "GL_STACK_OVERFLOW";
            case GL11.GL_STACK_UNDERFLOW -> "GL_STACK_UNDERFLOW";
            case GL11.GL_OUT_OF_MEMORY -> "GL_OUT_OF_MEMORY";
        };
    }

    /**
     * Returns true after logging the error name when a flag was pending; each call reads and
     * clears only one flag.
     */
    public static boolean checkGlError(String tag, String location) {
        var error = GL11.glGetError();
        if (error != 0) {
            FeatherLog.FeatherLogger.errorFormatted(tag, "Caught {} error in location: {}", errorName(error), location);
            return true;
        }

        return false;
    }

    /**
     * Casts the stored draw context to the mixin accessor, so beginDraw or
     * GraphicsInternal.setDrawContext must have set it; with a null context the accessor call
     * throws.
     */
    public static class_1058 getGuiSprite(class_2960 id) {
        return ((GuiSpritesAccessor) getDrawContext()).feather$getGuiSprites().method_4608(id);
    }

    public static class GraphicsInternal {
        public static Runnable preRender = null;
        public static Runnable postRender = null;

        private static FloatBuffer glFloatBuffer;

        /**
         * Sets the context without pushing a pose, unlike beginDraw.
         */
        public static void setDrawContext(class_332 drawContext) {
            RenderMatrices.drawContext = drawContext;
        }

        /**
         * Allowed only when WishFlags.isIdeRuntime() is true. The 16-float buffer is created once
         * and reused, and is rewound to 0 before each query. LWJGL fills it from that position
         * without moving it, so get() then copies capacity() floats from the start.
         */
        public static float[] getGlFloats(int type) {
            if (!WishFlags.isIdeRuntime())
                throw new RuntimeException("[Feather::Graphics::Internal] Only for debug purposes");

            if (glFloatBuffer == null)
                glFloatBuffer = BufferUtil.createFloatBuffer(16);

            glFloatBuffer.position(0);
            GL11.glGetFloatv(type, glFloatBuffer);
            var floats = new float[glFloatBuffer.capacity()];
            glFloatBuffer.get(floats);
            return floats;
        }

        /**
         * Emulates the fixed-function matrix stack: setMatrixMode selects a stack, and each
         * operation edits the matrix on that stack's top and then calls onMatrixChanged. Every
         * operation returns at once while currentStack is null.
         */
        public static class MatrixEmulator {
            protected static final MatrixStack modelViewStack = null;
            protected static final MatrixStack projectionStack = null;

            private static FloatBuffer matrixBuffer;

            /// Points towards the current stack
            @Nullable
            protected static MatrixStack currentStack = modelViewStack;
            /**
             * Starts as MODEL_VIEW, matching currentStack's initial modelViewStack.
             */
            private static MatrixMode currentMode = MatrixMode.MODEL_VIEW;

            /**
             * glValue is the constant passed to glMatrixMode, and glMatrixValue is the glGet query
             * for that matrix; UNKNOWN uses 0 for both.
             */
            public enum MatrixMode {
                MODEL_VIEW(GL11.GL_MODELVIEW, GL11.GL_MODELVIEW_MATRIX),
                PROJECTION(GL11.GL_PROJECTION, GL11.GL_PROJECTION_MATRIX),
                UNKNOWN(0, 0),
                ;

                public final int glValue;
                public final int glMatrixValue;

                MatrixMode(int gl, int mat) {
                    glValue = gl;
                    glMatrixValue = mat;
                }

            }

            // Static methods
            public static void setMatrixMode(int mode) {
                // Any mode other than GL_MODELVIEW or GL_PROJECTION, for example GL_TEXTURE,
                // clears currentStack, so later calls are ignored until a known mode is set again.
                switch (mode) {
                    case GL11.GL_MODELVIEW -> {
                        currentStack = modelViewStack;
                        currentMode = MatrixMode.MODEL_VIEW;
                    }
                    case GL11.GL_PROJECTION -> {
                        currentStack = projectionStack;
                        currentMode = MatrixMode.PROJECTION;
                    }
                    default -> {
                        currentStack = null;
                        currentMode = MatrixMode.UNKNOWN;
                    }
                }
            }

            public static void push() {
                if (currentStack == null) return;
                currentStack.push();
                onMatrixChanged();
            }

            public static void pop() {
                if (currentStack == null) return;
                currentStack.pop();
                onMatrixChanged();
            }

            public static void multMatrix(DoubleBuffer matrix) {
                if (currentStack == null) return;
                // A 4x4 matrix needs 16 values from the buffer's position; with fewer, the call
                // logs an error and leaves the matrix unchanged.
                if (matrix.remaining() < 16) {
                    FeatherLog.FeatherLogger.error("Graphics::multMatrix", "Not enough remaining elements");
                    return;
                }
                var additionalMatrix = new Matrix4f();
                readMatrix(additionalMatrix, matrix);
                // JOML mul multiplies on the right, so current becomes current × M, the same order
                // glMultMatrix uses.
                currentStack.peek().mul(additionalMatrix);
                onMatrixChanged();
            }

            public static void multMatrix(FloatBuffer matrix) {
                if (currentStack == null) return;
                if (matrix.remaining() < 16) {
                    FeatherLog.FeatherLogger.error("Graphics::multMatrix", "Not enough remaining elements");
                    return;
                }
                var additionalMatrix = new Matrix4f();
                // JOML set(FloatBuffer) reads 16 column-major floats from the buffer's position
                // without moving it.
                additionalMatrix.set(matrix);
                currentStack.peek().mul(additionalMatrix);
                onMatrixChanged();
            }

            public static void loadIdentity() {
                if (currentStack == null) return;
                currentStack.peek().identity();
                onMatrixChanged();
            }

            public static void loadMatrix(DoubleBuffer matrix) {
                if (currentStack == null) return;
                if (matrix.remaining() < 16) {
                    FeatherLog.FeatherLogger.error("Graphics::glLoadMatrixd", "Not enough remaining elements");
                    return;
                }
                // Overwrites the top matrix in place, as glLoadMatrix replaces the current matrix.
                readMatrix(currentStack.peek(), matrix);
                onMatrixChanged();
            }

            public static void loadMatrix(FloatBuffer matrix) {
                if (currentStack == null) return;
                currentStack.peek().set(matrix);
                onMatrixChanged();
            }

            public static void ortho(float left, float right, float bottom, float top, float near, float far) {
                if (currentStack == null) return;
                // JOML ortho and frustum multiply the projection onto the existing top matrix
                // rather than replacing it, like glOrtho and glFrustum, so a fresh projection
                // needs loadIdentity first.
                currentStack.peek().ortho(left, right, bottom, top, near, far);
                onMatrixChanged();
            }

            public static void frustum(float left, float right, float bottom, float top, float zNear, float zFar) {
                if (currentStack == null) return;
                currentStack.peek().frustum(left, right, bottom, top, zNear, zFar);
                onMatrixChanged();
            }

            public static void translate(float x, float y, float z) {
                if (currentStack == null) return;
                currentStack.peek().translate(x, y, z);
                onMatrixChanged();
            }

            public static void scale(float x, float y, float z) {
                if (currentStack == null) return;
                currentStack.peek().scale(x, y, z);
                onMatrixChanged();
            }

            public static void rotate(float angle, float x, float y, float z) {
                if (currentStack == null) return;
                // Angles arrive in degrees, as in glRotatef, and are converted to radians for
                // JOML; for example, 180 becomes about 3.1416.
                currentStack.peek().rotate((float) Math.toRadians(angle), x, y, z);
                onMatrixChanged();
            }

            /**
             * Returns the top of the named stack, whatever the current mode is.
             */
            public static Matrix4f getModelViewMatrix() {
                return modelViewStack.peek();
            }

            public static Matrix4f getProjectionMatrix() {
                return projectionStack.peek();
            }

            public static MatrixMode getMode() {
                return currentMode;
            }

            private static void onMatrixChanged() {}

            /**
             * Uses absolute get, so the buffer's position is not advanced. JOML's mCR names column
             * C and row R, so each four consecutive values fill one column, matching OpenGL's
             * column-major layout; each double is narrowed to float.
             */
            private static void readMatrix(Matrix4f matrix4f, DoubleBuffer buffer) {
                int pos = buffer.position();
                matrix4f
                    .m00((float) buffer.get(pos)).m01((float) buffer.get(pos+1)).m02((float) buffer.get(pos+2)).m03((float) buffer.get(pos+3))
                    .m10((float) buffer.get(pos+4)).m11((float) buffer.get(pos+5)).m12((float) buffer.get(pos+6)).m13((float) buffer.get(pos+7))
                    .m20((float) buffer.get(pos+8)).m21((float) buffer.get(pos+9)).m22((float) buffer.get(pos+10)).m23((float) buffer.get(pos+11))
                    .m30((float) buffer.get(pos+12)).m31((float) buffer.get(pos+13)).m32((float) buffer.get(pos+14)).m33((float) buffer.get(pos+15));
            }
        }
    }
}
