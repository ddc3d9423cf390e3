/*
 * Static rendering helpers for the client. Pose stacks are kept in a deque, and the transform
 * helpers act on whichever stack is on top. Callers push with pushPoseStack, pushMatrixStack or
 * setGuiGraphics and balance each push with popPoseStack; clearPoseStacks and resetGraphics empty
 * the deque. When the trace-matrices flag is on, each push stores a short call-site trace in a
 * weak map, each pop removes the newest one, and entries left behind show unbalanced pushes; one
 * shared timestamp throttles the leak reports. Other methods resolve texture ids, which needs init
 * to have filled textureManager, and run work on the render thread with GL error checks around it.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Supplier;

import net.selvotro.feather.mixin.client.GuiSpritesAccessor;
import net.selvotro.feather.renderer.debug.nsight.Nsight;
import net.minecraft.class_1044;
import net.minecraft.class_7833;
import net.minecraft.class_1049;
import net.minecraft.class_1058;
import net.minecraft.class_1060;
import net.minecraft.class_10868;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * Every member is static and the constructor is private, so all callers share one deque, one
 * texture manager reference and one set of trace maps.
 */
public final class ErrorGuard {
    static final Logger LOGGER = DevLog.getLogger("Graphics");
    /**
     * The null-pose-stack paths below log through this instead of throwing, so a missing stack
     * skips the call rather than crashing the frame.
     */
    private static final NamedPreconditions preconditions = Assertions.assertThat("Graphics");
    public static final float DEFAULT_LINE_WIDTH = 7;
    public static final float DEFAULT_SCALE_X = 1;
    public static final float DEFAULT_SCALE_Y = 1;

    private static class_327 fontRenderer;
    private static class_1060 textureManager;
    /**
     * Used as a LIFO stack: push and peek work on the head, and peek returns null when it is
     * empty. ArrayDeque rejects null elements, so pushing a null pose stack throws.
     */
    private static final Deque<class_4587> poseStacks = new ArrayDeque<>();
    /**
     * Maps a pose stack to one trace for each push still open. The weak keys let a discarded pose
     * stack and its traces be collected without an explicit cleanup.
     */
    private static final Map<class_4587, List<StackTraceElement[]>> poseStackTraces = new WeakHashMap<>();
    /**
     * Same scheme as poseStackTraces, but filled by pushMatrix and emptied by popMatrix.
     */
    private static final Map<Object, List<StackTraceElement[]>> matrixStackTraces = new WeakHashMap<>();

    /**
     * Shared by the pose-stack and matrix-stack reports, so a report of either kind holds back
     * both for the next 5000 ms.
     */
    private static long lastLeakReportTime = 0;
    private static final long LEAK_REPORT_INTERVAL_MS = 5000; // Report leaks at most every 5 seconds

    // Reflection fields for accessing internal stack indices
    private static Field poseStackLastIndexField;
    private static Field matrix4fCurrField;
    private static Field matrix3x2fCurrField;

    static {
        // Fields are resolved once, at class load, and only if tracing is on. When the flag is off
        // or a lookup fails, the field stays null and every depth lookup returns -1.
        if (FeatherFlags.isTraceMatrices()) {
            // Initialize reflection fields
            try {
                // Each lookup has its own try block, so one missing field does not stop the other
                // two from being resolved.
                poseStackLastIndexField = class_4587.class.getDeclaredField("lastIndex");
                poseStackLastIndexField.setAccessible(true);
            } catch (Exception e) {
                LOGGER.error("Failed to access PoseStack.lastIndex field", e);
            }

            try {
                matrix4fCurrField = Matrix4fStack.class.getDeclaredField("curr");
                matrix4fCurrField.setAccessible(true);
            } catch (Exception e) {
                LOGGER.error("Failed to access Matrix4fStack.curr field", e);
            }

            try {
                matrix3x2fCurrField = Matrix3x2fStack.class.getDeclaredField("curr");
                matrix3x2fCurrField.setAccessible(true);
            } catch (Exception e) {
                LOGGER.error("Failed to access Matrix3x2fStack.curr field", e);
            }
        }
    }

    private ErrorGuard() {
    }

    /**
     * Must run before getTextureId, getOrCreateTexture or registerTexture, because those
     * dereference textureManager, which is set only here.
     */
    public static void init() {
        fontRenderer = class_310.method_1551().field_1772;
        textureManager = class_310.method_1551().method_1531();
        DebugTracker.getInstance().init();
        NestedStateManager.registerFrameEndValidation();
        
        if (Nsight.isAvailable()) {
            var keyBindRegistry = GuiceServices.getProvider(KeyBindingHandler.class);
            // The early return skips only the capture key binding; the renderer fields, tracker
            // and frame-end validation are already set up by this point.
            if (keyBindRegistry.get() == null) {
                LOGGER.error("KeyBindRegistry not available");
                return;
            }
            KeyBinding captureKey = KeyBinding.ofKeys(123);
            keyBindRegistry.get().addBinding(() -> captureKey, Nsight::captureNextFrame);
        }
    }

    /**
     * Frames 0 to 2 are Thread.getStackTrace, this method and its direct caller, so they are
     * dropped. At most seven frames are kept: a 20-frame stack yields indices 3 through 9.
     */
    private static StackTraceElement[] captureStackTrace() {
        var stack = Thread.currentThread().getStackTrace();
        // Skip internal methods and limit depth
        return Arrays.copyOfRange(stack, 3, Math.min(stack.length, 10));
    }

    /**
     * Reads the private depth counter of the pose stack by reflection. Returns -1 when tracing is
     * off, the field could not be resolved or the read fails.
     */
    private static int getPoseStackIndex(class_4587 poseStack) {
        if (!FeatherFlags.isTraceMatrices() || poseStackLastIndexField == null)
            return -1;

        try {
            return (int) poseStackLastIndexField.get(poseStack);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Dispatches on the runtime type. The GUI wrappers report the depth of the 3x2 matrix stack of
     * their underlying draw context, and null or any other type gives -1.
     */
    private static int getMatrixStackIndex(Object matrixStack) {
        if (!FeatherFlags.isTraceMatrices())
            return -1;

        try {
            if (matrixStack instanceof Matrix4fStack && matrix4fCurrField != null) {
                return (int) matrix4fCurrField.get(matrixStack);
            } else if (matrixStack instanceof Matrix3x2fStack && matrix3x2fCurrField != null) {
                return (int) matrix3x2fCurrField.get(matrixStack);
            } else if (matrixStack instanceof GuiMatrixStack) {
                var guiStack = (GuiMatrixStack) matrixStack;
                var mat = guiStack.getMatrixStack();
                return mat != null && matrix3x2fCurrField != null ? (int) matrix3x2fCurrField.get(mat) : -1;
            } else if (matrixStack instanceof GuiPoseStack) {
                var guiPoseStack = (GuiPoseStack) matrixStack;
                var delegate = guiPoseStack.getDrawContext();
                if (delegate != null) {
                    var m = delegate.method_51448();
                    return m != null && matrix3x2fCurrField != null ? (int) matrix3x2fCurrField.get(m) : -1;
                }
            } else if (matrixStack instanceof GuiGraphicsPoseStackAdapter) {
                var adapter = (GuiGraphicsPoseStackAdapter) matrixStack;
                // Use reflection to access the graphics field since it's package-private
                var graphicsField = GuiGraphicsPoseStackAdapter.class.getDeclaredField("bOT");
                graphicsField.setAccessible(true);
                var graphics = (class_332) graphicsField.get(adapter);
                if (graphics != null) {
                    var m = graphics.method_51448();
                    return m != null && matrix3x2fCurrField != null ? (int) matrix3x2fCurrField.get(m) : -1;
                }
            } else if (matrixStack instanceof class_4587) {
                return getPoseStackIndex((class_4587) matrixStack);
            }
        } catch (Exception e) {
            // Ignore reflection errors
        }

        return -1;
    }

    private static void recordPush() {
        if (!FeatherFlags.isTraceMatrices())
            return;

        // peek runs before pushPoseStack adds the new entry, so the trace is filed under the stack
        // that was on top when the push happened. With an empty deque nothing is recorded.
        var stack = poseStacks.peek();
        if (stack != null) {
            var traces = poseStackTraces.computeIfAbsent(stack, s -> new ArrayList<>());
            traces.add(captureStackTrace());
        }

        // Periodic leak reporting (not every frame)
        if (poseStacks.size() > 10 &&
                System.currentTimeMillis() - lastLeakReportTime > LEAK_REPORT_INTERVAL_MS) {
            lastLeakReportTime = System.currentTimeMillis();
            LOGGER.warn("Pose stack depth is getting large: {}", poseStacks.size());

            // Report details about the larger stacks
            reportPoseStackLeaks();
        }
    }

    private static void recordPop() {
        if (!FeatherFlags.isTraceMatrices())
            return;

        // This runs before popPoseStack removes the head, so the trace removed belongs to the
        // stack that is about to be popped.
        var stack = poseStacks.peek();
        if (stack != null) {
            var traces = poseStackTraces.get(stack);
            if (traces != null && !traces.isEmpty()) {
                // Removing from the end drops the newest trace, which matches the most recent
                // push.
                traces.remove(traces.size() - 1);

                // Drop the entry once no traces remain
                if (traces.isEmpty()) {
                    poseStackTraces.remove(stack);
                }
            }
        }
    }

    private static void reportPoseStackLeaks() {
        if (!FeatherFlags.isTraceMatrices())
            return;

        if (poseStackTraces.isEmpty())
            return;

        LOGGER.warn("=== Pose Stack Leak Report ===");
        LOGGER.warn("Current stack depth: {}", poseStacks.size());
        LOGGER.warn("Tracked stacks: {}", poseStackTraces.size());

        int count = 0;
        for (var entry : poseStackTraces.entrySet()) {
            // count is tested before it is incremented, so entries are printed for count values 0
            // to 3, which gives at most four stacks per report.
            if (count++ > 3)
                break; // Limit reports

            var stack = entry.getKey();
            var traces = entry.getValue();
            var index = getPoseStackIndex(stack);

            LOGGER.warn("PoseStack with depth {} has {} unclosed pushes:", index, traces.size());

            // Show last few push traces
            int traceCount = 0;
            // Walks from the newest trace backwards, printing at most three traces of at most
            // three frames each. Push numbers are one-based positions in the list.
            for (int i = traces.size() - 1; i >= 0 && traceCount < 3; i--, traceCount++) {
                LOGGER.warn("  Push #{} from:", i + 1);
                var trace = traces.get(i);
                for (int j = 0; j < Math.min(3, trace.length); j++) {
                    LOGGER.warn("    at {}", trace[j].toString());
                }
            }
        }
    }

    private static String createSpaces(int length) {
        byte[] buffer = new byte[length];
        Arrays.fill(buffer, (byte) 32);
        return new String(buffer);
    }

    public static void clearPoseStacks() {
        // Only the pose-stack traces are cleared here; matrixStackTraces keeps its entries until
        // popMatrix drains them or their keys are collected.
        if (FeatherFlags.isTraceMatrices() && !poseStackTraces.isEmpty()) {
            poseStackTraces.clear(); // Clear tracking on reset
        }
        poseStacks.clear();
    }

    public static void resetGraphics() {
        ErrorGuard.clearPoseStacks();
        // Without this, getGuiGraphics and getGuiSprite would keep using the GuiGraphics of the
        // previous frame.
        guiGraphics = null;
    }

    @Deprecated
    public static void pushPoseStack(class_4587 poseStack) {
        // recordPush runs before the push, so its depth check sees the size before this entry is
        // added.
        recordPush();
        poseStacks.push(poseStack);
    }

    @Deprecated
    public static void noOpVoid(Void v) {
    }

    @Deprecated
    public static void pushMatrixStack(Matrix4fStack stack) {
        recordPush();
        // Wraps the JOML stack in an adapter so that it can sit in the deque of class_4587 and
        // receive the same transform calls.
        poseStacks.push(new Matrix4fPoseStack(stack));
    }

    public static void assertPoseStack(class_4587 matrixStack) {
        // Compares references, and only when the JVM runs with assertions enabled; otherwise this
        // call does nothing.
        assert peekPoseStack() == matrixStack : "[Feather::Graphics] Pose stack assertion failed";
    }

    private static class_332 guiGraphics = null;

    @Deprecated
    public static void setGuiGraphics(class_332 GuiGraphics) {
        guiGraphics = GuiGraphics;
        // The adapter is pushed like any pose stack, so the caller must balance this with
        // popPoseStack. Popping does not clear guiGraphics; only resetGraphics does.
        pushPoseStack(wrapGuiGraphics(GuiGraphics));
    }

    @Deprecated
    public static class_4587 wrapGuiGraphics(class_332 GuiGraphics) {
        // Returns a new adapter on each call, so two wraps of the same GuiGraphics are different
        // keys in the trace maps.
        return new GuiGraphicsPoseStackAdapter(GuiGraphics);
    }

    @Deprecated
    public static class_4587 peekPoseStack() {
        return poseStacks.peek();
    }

    public static int getPoseStackDepth() {
        return poseStacks.size();
    }

    public static void popPoseStack() {
        recordPop();
        // ArrayDeque.pop throws NoSuchElementException when the deque is empty, so every pop needs
        // a matching push.
        poseStacks.pop();
    }

    @Deprecated
    public static class_332 getGuiGraphics() {
        return guiGraphics;
    }

    public static Matrix4f getMatrix() {
        var poseStack = peekPoseStack();
        if (poseStack == null) {
            preconditions.log("getMatrix() called with null pose stack");
            // A new JOML Matrix4f is the identity, so callers without a pose stack get an identity
            // transform that is disconnected from any stack.
            return new Matrix4f();
        }

        return poseStack.method_23760().method_23761();
    }

    public static boolean isOnRenderThread() {
        return RenderSystem.isOnRenderThread();
    }

    public static int getTextureId(class_2960 resourceLocation) {
        class_1044 texture = getOrCreateTexture(resourceLocation);
        // Checked in this order. Any texture that is neither type must return a class_10868 from
        // method_68004, or the cast throws ClassCastException.
        if (texture instanceof FeatherTexture) {
            return ((FeatherTexture) texture).getGlId();
        } else if (texture instanceof ManagedTexture) {
            return ((ManagedTexture) texture).getGlTextureId();
        } else {
            return ((class_10868) texture.method_68004()).method_68427();
        }
    }

    public static class_1044 getOrCreateTexture(class_2960 resourceLocation) {
        class_1044 abstractTexture = textureManager.method_4619(resourceLocation);
        // A missing texture is created and registered under the same id, so later calls find the
        // same instance instead of creating another.
        if (abstractTexture == null) {
            abstractTexture = new class_1049(resourceLocation);
            textureManager.method_4616(resourceLocation, abstractTexture);
        }

        return abstractTexture;
    }

    public static void registerTexture(class_2960 resourceLocation) {
        // Unlike getOrCreateTexture, this does not look for an existing entry; it always builds a
        // new texture object and registers it.
        class_1049 abstractTexture = new class_1049(resourceLocation);
        textureManager.method_4616(resourceLocation, abstractTexture);
    }

    public static void pushMatrix() {
        var poseStack = peekPoseStack();
        if (poseStack == null) {
            preconditions.log("pushMatrix() called with null pose stack");
            return;
        }

        if (FeatherFlags.isTraceMatrices()) {
            // The trace is recorded before method_22903 runs, so it stays recorded even if that
            // push throws.
            var traces = matrixStackTraces.computeIfAbsent(poseStack, s -> new ArrayList<>());
            traces.add(captureStackTrace());

            var index = getMatrixStackIndex(poseStack);
            // Reports only at depth 51 or more and outside the shared 5000 ms window. When the
            // depth cannot be read it is -1, so no report is ever made.
            if (index > 50 && // Only report deep stacks
                    System.currentTimeMillis() - lastLeakReportTime > LEAK_REPORT_INTERVAL_MS) {
                lastLeakReportTime = System.currentTimeMillis();
                LOGGER.warn("Matrix stack depth is getting large: {} for {}",
                        index, poseStack.getClass().getSimpleName());
                reportMatrixStackLeaks();
            }
        }

        poseStack.method_22903();
    }

    public static void popMatrix() {
        var poseStack = peekPoseStack();
        if (poseStack == null) {
            preconditions.log("popMatrix() called with null pose stack");
            return;
        }

        if (FeatherFlags.isTraceMatrices()) {
            // If tracing was turned on after the matching push, there is no trace list; the
            // bookkeeping is skipped but the pop below still runs.
            var traces = matrixStackTraces.get(poseStack);
            if (traces != null && !traces.isEmpty()) {
                traces.remove(traces.size() - 1);

                if (traces.isEmpty()) {
                    matrixStackTraces.remove(poseStack);
                }
            }
        }

        poseStack.method_22909();
    }

    private static void reportMatrixStackLeaks() {
        if (!FeatherFlags.isTraceMatrices())
            return;

        if (matrixStackTraces.isEmpty())
            return;

        LOGGER.warn("=== Matrix Stack Leak Report ===");
        LOGGER.warn("Tracked matrix stacks with issues: {}", matrixStackTraces.size());

        int count = 0;
        for (var entry : matrixStackTraces.entrySet()) {
            // Same limits as the pose-stack report: at most four stacks, each with its newest
            // three traces of at most three frames.
            if (count++ > 3)
                break; // Limit reports

            var stack = entry.getKey();
            var traces = entry.getValue();
            var index = getMatrixStackIndex(stack);

            LOGGER.warn("{} depth: {}, push history: {}",
                    stack.getClass().getSimpleName(), index, traces.size());

            // Show last few push traces
            int traceCount = 0;
            for (int i = traces.size() - 1; i >= 0 && traceCount < 3; i--, traceCount++) {
                LOGGER.warn("  Push #{} from:", i + 1);
                var trace = traces.get(i);
                for (int j = 0; j < Math.min(3, trace.length); j++) {
                    LOGGER.warn("    at {}", trace[j].toString());
                }
            }
        }
    }

    public static void setIdentity() {
        var poseStack = peekPoseStack();
        if (poseStack == null) {
            preconditions.log("setIdentity() called with null pose stack");
            return;
        }

        poseStack.method_34426();
    }

    public static void translate(float x, float y, float z) {
        var poseStack = peekPoseStack();
        if (poseStack == null) {
            preconditions.log("translate() called with null pose stack");
            return;
        }

        poseStack.method_46416(x, y, z);
    }

    public static void translateDouble(double x, double y, double z) {
        var poseStack = peekPoseStack();
        if (poseStack == null) {
            preconditions.log("translate() called with null pose stack");
            return;
        }

        poseStack.method_22904(x, y, z);
    }

    public static void rotateByAngle(float angle, float x, float y, float z) {
        var poseStack = peekPoseStack();
        if (poseStack == null) {
            preconditions.log("rotate() called with null pose stack");
            return;
        }

        Quaternionf rotation = new Quaternionf();
        // The angle is in degrees here (fromAxisAngleDeg), while rotateX, rotateY and rotateZ pass
        // their angle to rotation unchanged.
        rotation = rotation.fromAxisAngleDeg(x, y, z, angle);
        poseStack.method_22907(rotation);
    }

    public static void rotateByQuaternion(Quaternionf quaternionf) {
        var poseStack = peekPoseStack();
        if (poseStack == null) {
            preconditions.log("rotate() called with null pose stack");
            return;
        }

        poseStack.method_22907(quaternionf);
    }

    public static void rotateX(float angle) {
        var poseStack = peekPoseStack();
        if (poseStack == null) {
            preconditions.log("rotateX() called with null pose stack");
            return;
        }

        poseStack.method_22907(class_7833.field_40714.rotation(angle));
    }

    public static void rotateY(float angle) {
        var poseStack = peekPoseStack();
        if (poseStack == null) {
            preconditions.log("rotateY() called with null pose stack");
            return;
        }

        poseStack.method_22907(class_7833.field_40716.rotation(angle));
    }

    public static void rotateZ(float angle) {
        var poseStack = peekPoseStack();
        if (poseStack == null) {
            preconditions.log("rotateZ() called with null pose stack");
            return;
        }

        poseStack.method_22907(class_7833.field_40718.rotation(angle));
    }

    public static void scale(float factor) {
        // Applies the same factor on all three axes, e.g. scale(2) is scaleXYZ(2, 2, 2).
        scaleXYZ(factor, factor, factor);
    }

    public static void scaleXYZ(float x, float y, float z) {
        var poseStack = peekPoseStack();
        if (poseStack == null) {
            preconditions.log("scale() called with null pose stack");
            return;
        }

        poseStack.method_22905(x, y, z);
    }

    public static void scaleXYZ_d(double x, double y, double z) {
        var poseStack = peekPoseStack();
        if (poseStack == null) {
            preconditions.log("scale() called with null pose stack");
            return;
        }

        // The doubles are narrowed to float, so precision beyond float is lost before the pose
        // stack sees the values.
        poseStack.method_22905((float) x, (float) y, (float) z);
    }

    /**
     * Runs inline on the render thread; otherwise it runs on the config manager's executor and this call
     * blocks. Returns the GL error after the run (0 for none), -1 if the runnable threw, or -100
     * if submitting or waiting failed.
     */
    public static int runWithGlErrorCheck(Runnable runnable, String name) {
        var runnableFn = wrapWithGlErrorCheck(runnable, "lambda", name);
        if (WishMod.isOnRenderThread()) {
            return runnableFn.get();
        } else {
            // Any failure, including interruption while waiting, collapses into the single -100
            // result.
            try {
                return WishMod.getScheduler().submitToMainThread(runnableFn).get();
            } catch (Throwable e) {
                return -100;
            }
        }
    }

    public static <T> T getWithGlErrorCheck(Supplier<T> supplier, String name) {
        var withErrorCheck = (Supplier<T>) () -> {
            // glGetError also clears the flag it returns, so reading it first means the check
            // after the call reports only errors raised by the supplier.
            var err = GL11.glGetError();
            if (err != GL11.GL_NO_ERROR) {
                String errorName = glErrorName(err);
                LOGGER.error("GL error before {}: {}", name, errorName);
            }

            try {
                T result = supplier.get();
                err = GL11.glGetError();
                if (err != GL11.GL_NO_ERROR) {
                    String errorName = glErrorName(err);
                    LOGGER.error("GL error after {}: {}", name, errorName);
                }
                return result;
            } catch (Throwable t) {
                LOGGER.error("Exception in {}", name, t);
                // GL errors are only logged, but an exception from the supplier is logged and then
                // rethrown to the caller.
                throw t;
            }
        };

        if (WishMod.isOnRenderThread()) {
            return withErrorCheck.get();
        } else {
            try {
                // Off the render thread this blocks until the main thread has run the supplier.
                return WishMod.getScheduler().submitToMainThread(withErrorCheck).get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException("Interrupted during " + name, e);
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else if (cause instanceof Error) {
                    throw (Error) cause;
                } else {
                    throw new RuntimeException("Failed to execute " + name, cause);
                }
            }
        }
    }

    /**
     * Returns null when it is already on the render thread, because the work runs immediately and
     * its error code is discarded; otherwise the future is returned without waiting.
     */
    @Nullable
    public static Future<Integer> runAsync(Runnable runnable, String name) {
        var runnableFn = wrapWithGlErrorCheck(runnable, "async", name);
        if (WishMod.isOnRenderThread()) {
            runnableFn.get();
            return null;
        } else {
            return WishMod.getScheduler().submitToMainThread(runnableFn);
        }
    }

    private static Supplier<Integer> wrapWithGlErrorCheck(Runnable runnable, String type, String name) {
        final Supplier<Integer> runnableFn = () -> {
            // Reading the pending error first clears it, so the value returned after the run
            // reflects only the runnable. The earlier error is logged as a raw code, not a name.
            var err = GL11.glGetError();
            if (err != GL11.GL_NO_ERROR)
                LOGGER.error("Caught an exception before executing {}: {}", name, err);

            try {
                runnable.run();
            } catch (Throwable e) {
                LOGGER.error("Caught an exception: {}", name);
                e.printStackTrace();
                // -1 tells the callers that the runnable threw, as distinct from a GL error code
                // returned below.
                return -1;
            }

            return GL11.glGetError();
        };
        return runnableFn;
    }

    public static String glErrorName(int glError) {
        // Maps the OpenGL 1.1 error codes to their names; any other value, including newer error
        // codes, gives "UNKNOWN".
        switch (glError) {
            case GL11.GL_NO_ERROR:
                return "GL_NO_ERROR";
            case GL11.GL_INVALID_ENUM:
                return "GL_INVALID_ENUM";
            case GL11.GL_INVALID_VALUE:
                return "GL_INVALID_VALUE";
            case GL11.GL_INVALID_OPERATION:
                return "GL_INVALID_OPERATION";
            case GL11.GL_STACK_OVERFLOW:
                return "GL_STACK_OVERFLOW";
            case GL11.GL_STACK_UNDERFLOW:
                return "GL_STACK_UNDERFLOW";
            case GL11.GL_OUT_OF_MEMORY:
                return "GL_OUT_OF_MEMORY";
            default:
                return "UNKNOWN";
        }
    }

    public static boolean checkGlError(String errorType, String name) {
        // Reading the error clears it, so a true result reports it once, and a second call right
        // after returns false.
        int err = GL11.glGetError();
        if (err != GL11.GL_NO_ERROR) {
            LOGGER.error("Caught {} error in location: {}", glErrorName(err), name);
            return true;
        }
        return false;
    }

    public static class_1058 getGuiSprite(class_2960 location) {
        // Requires setGuiGraphics to have been called since the last reset; a null guiGraphics
        // leads to a NullPointerException when the accessor method is called.
        return ((GuiSpritesAccessor) (getGuiGraphics())).feather$getGuiSprites().method_4608(location);
    }

    public static class Internal {
        private static FloatBuffer glBuffer;

        /**
         * Takes a GL query name such as MatrixMode.glMatrixValue, not the mode constant. It throws
         * unless running under the IDE runtime flag.
         */
        public static float[] getGlMatrix(int glMatrixMode) {
            if (!FeatherFlags.isIdeaRuntime())
                throw new RuntimeException("[Feather::Graphics::Internal] Only for debug purposes");

            // One 16-float buffer is created lazily and reused by every call.
            if (glBuffer == null) {
                glBuffer = BufferUtil.createFloatBuffer(16);
            }

            // The position is reset so that glGetFloatv writes from the start and get reads all 16
            // floats back into the array.
            glBuffer.position(0);
            GL11.glGetFloatv(glMatrixMode, glBuffer);
            float[] result = new float[glBuffer.capacity()];
            glBuffer.get(result);
            return result;
        }

        /**
         * Emulates fixed-function matrix modes with JOML matrices. Each operation acts on the top
         * matrix of the stack chosen by setMatrixMode and returns early when no stack is selected.
         */
        public static class MatrixState {

            public enum MatrixMode {

                MODEL_VIEW(GL11.GL_MODELVIEW, GL11.GL_MODELVIEW_MATRIX),
                PROJECTION(GL11.GL_PROJECTION, GL11.GL_PROJECTION_MATRIX),
                UNKNOWN(0, 0);

                /**
                 * glValue is the mode passed to setMatrixMode; glMatrixValue is the matching query
                 * name for getGlMatrix. UNKNOWN uses 0 for both.
                 */
                public final int glValue;
                public final int glMatrixValue;

                MatrixMode(int glvalue, int glMatrixValue) {
                    this.glValue = glvalue;
                    this.glMatrixValue = glMatrixValue;
                }

            }

            protected final static MatrixStack modelViewStack = null;
            protected final static MatrixStack projectionStack = null;
            private static FloatBuffer matrixBuffer;

            @Nullable
            protected static MatrixStack currentStack = modelViewStack;
            private static MatrixMode currentMode = MatrixMode.MODEL_VIEW;

            public static void setMatrixMode(int glMatrixMode) {
                switch (glMatrixMode) {
                    case (GL11.GL_MODELVIEW):
                        currentStack = modelViewStack;
                        currentMode = MatrixMode.MODEL_VIEW;
                        break;
                    case (GL11.GL_PROJECTION):
                        currentStack = projectionStack;
                        currentMode = MatrixMode.PROJECTION;
                        break;
                    // Any mode other than modelview or projection deselects the stack, so later
                    // operations are ignored until a known mode is set again.
                    default:
                        currentStack = null;
                        currentMode = MatrixMode.UNKNOWN;
                        break;
                }
            }

            public static void pushCurrentStack() {
                if (currentStack == null)
                    return;

                currentStack.push();
                onMatrixChanged();
            }

            public static void popCurrentStack() {
                if (currentStack == null)
                    return;

                currentStack.pop();
                onMatrixChanged();
            }

            public static void multMatrixDouble(DoubleBuffer matrixBuffer) {
                if (currentStack == null)
                    return;

                // Fewer than 16 remaining values is logged and skipped instead of reading past the
                // end of the buffer.
                if (matrixBuffer.remaining() < 16) {
                    LOGGER.error("Not enough remaining elements");
                    return;
                }

                var matr = new Matrix4f();
                readDoubleBuffer(matr, matrixBuffer);
                // JOML mul post-multiplies, so the current top becomes top times matr, as
                // glMultMatrix does.
                currentStack.peek().mul(matr);
                onMatrixChanged();
            }

            public static void multMatrixFloat(FloatBuffer matrixBuffer) {
                if (currentStack == null)
                    return;

                if (matrixBuffer.remaining() < 16) {
                    LOGGER.error("Not enough remaining elements");
                    return;
                }

                var matr = new Matrix4f();
                // JOML reads 16 floats in column-major order starting at the buffer position.
                matr.set(matrixBuffer);
                currentStack.peek().mul(matr);
                onMatrixChanged();
            }

            public static void loadIdentity() {
                if (currentStack == null)
                    return;

                currentStack.peek().identity();
                onMatrixChanged();
            }

            public static void loadMatrixDouble(DoubleBuffer matrixBuffer) {
                if (currentStack == null)
                    return;

                if (matrixBuffer.remaining() < 16) {
                    LOGGER.error("Not enough remaining elements");
                    return;
                }

                readDoubleBuffer(currentStack.peek(), matrixBuffer);
                onMatrixChanged();
            }

            public static void loadMatrixFloat(FloatBuffer matrixBuffer) {
                if (currentStack == null)
                    return;

                currentStack.peek().set(matrixBuffer);
                onMatrixChanged();
            }

            public static void ortho(float left, float right, float bottom, float top, float far, float near) {
                if (currentStack == null)
                    return;

                currentStack.peek().ortho(left, right, bottom, top, far, near);
                onMatrixChanged();
            }

            public static void frustum(float left, float right, float bottom, float top, float far, float near) {
                if (currentStack == null)
                    return;

                currentStack.peek().frustum(left, right, bottom, top, far, near);
                onMatrixChanged();
            }

            public static void translate(float x, float y, float z) {
                if (currentStack == null)
                    return;

                currentStack.peek().translate(x, y, z);
                onMatrixChanged();
            }

            public static void scale(float x, float y, float z) {
                if (currentStack == null)
                    return;

                currentStack.peek().scale(x, y, z);
                onMatrixChanged();
            }

            public static void rotate(float angle, float x, float y, float z) {
                if (currentStack == null)
                    return;

                // The GL-style angle is in degrees, so it is converted to the radians that JOML
                // expects.
                currentStack.peek().rotate((float) Math.toRadians(angle), x, y, z);
                onMatrixChanged();
            }

            public static Matrix4f getModelViewMatrix() {
                return modelViewStack.peek();
            }

            public static Matrix4f getProjectionMatrix() {
                return projectionStack.peek();
            }

            public static MatrixMode getMatrixMode() {
                return currentMode;
            }

            private static void onMatrixChanged() {

            }

            /**
             * Uses absolute gets from the current position, so the buffer position is left
             * unchanged. The values are read column-major and narrowed to float; with position 4,
             * indices 4 to 19 are read.
             */
            private static void readDoubleBuffer(Matrix4f mat, DoubleBuffer db) {
                int i = db.position();
                mat.m00((float) db.get(i)).m01((float) db.get(i + 1)).m02((float) db.get(i + 2)).m03((float) db.get(i + 3));
                mat.m10((float) db.get(i + 4)).m11((float) db.get(i + 5)).m12((float) db.get(i + 6)).m13((float) db.get(i + 7));
                mat.m20((float) db.get(i + 8)).m21((float) db.get(i + 9)).m22((float) db.get(i + 10)).m23((float) db.get(i + 11));
                mat.m30((float) db.get(i + 12)).m31((float) db.get(i + 13)).m32((float) db.get(i + 14)).m33((float) db.get(i + 15));
            }

        }

    }

    private static final Vector3f TEMP_VECTOR = new Vector3f();

}
