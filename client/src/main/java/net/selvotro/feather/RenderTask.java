package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Supplier;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_1044;
import net.minecraft.class_1049;
import net.minecraft.class_1058;
import net.minecraft.class_1060;
import net.minecraft.class_10725;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * Static graphics helpers. initialize must run before any texture method, because those use the
 * managers it stores.
 */
public final class RenderTask {

    static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("Graphics");
    private static final FeatherAssert graphicsLog = Assertions.forName("Graphics");

    public static final float DEFAULT_LINE_WIDTH = 7.0f;
    public static final float DEFAULT_ALPHA = 1.0f;
    public static final float DEFAULT_SCALE = 1.0f;
    private static class_327 textRenderer;
    private static class_1060 textureManager;
    private static final Provider<ModEntryLookup> diagnosticsProvider = GuiceServices.getProvider(ModEntryLookup.class);

    private RenderTask() {
    }

    public static void initialize() {
        RenderTask.textRenderer = class_310.method_1551().field_1772;
        RenderTask.textureManager = class_310.method_1551().method_1531();
        // If the key registry is missing, the return below skips only the keybind. Everything
        // before that line has already run.
        GraphicsDebugger.getInstance().initialize();
        
        NestedStateManager.registerFrameEndValidation();
        
        // Register a frame capture keybind when the capture tool is injected
        if (NsightInjector.isInjected()) {
            KeyBindHandler keybindRegistry = GuiceServices.getInstance(KeyBindHandler.class);
            if (keybindRegistry == null) {
                LOGGER.error("KeyBindRegistry not available");
                return;
            }
            KeyCombo captureFrame = KeyCombo.ofKeys(123);
            keybindRegistry.register(() -> captureFrame, NsightInjector::captureNextFrame);
        }
    }

    public static boolean isRenderThread() {
        return RenderSystem.isOnRenderThread();
    }

    /**
     * Get a TextureView for the given resource location.
     *
     * @param resourceLocation The texture resource location
     * @return TextureView wrapping the texture, or null if none is available
     */
    @Nullable
    public static TextureView2 getTextureView(class_2960 resourceLocation) {
        // Creates and registers the texture when it is absent, so this lookup has a side effect.
        class_1044 texture = getOrCreateTexture(resourceLocation);
        return RhiBridge.toRhiTextureView(texture);
    }

    /**
     * Get the underlying texture for the given resource location.
     *
     * @param resourceLocation The texture resource location
     * @return The texture, or null if no view is available
     */
    @Nullable
    @Deprecated
    public static RhiTexture getRhiView(class_2960 resourceLocation) {
        TextureView2 view = getTextureView(resourceLocation);
        return view == null ? null : view.getTexture();
    }

    /**
     * Get the OpenGL texture ID from a TextureView.
     * <p>
     * Returns 0 if the view is null or if the underlying texture is not an OpenGL texture.
     *
     * @param textureView The TextureView to get the ID from
     * @return The OpenGL texture ID, or 0 if unavailable
     */
    @Deprecated
    public static int getTextureId(@Nullable TextureView2 textureView) {
        if (textureView == null) {
            return 0;
        }
        RhiTexture texture = textureView.getTexture();
        // Any texture that is not an OpenGL texture yields 0, the same as a null view.
        return texture instanceof GlRhiTexture glTex ? glTex.getGlId() : 0;
    }

    /**
     * Get the OpenGL texture ID from a texture.
     * <p>
     * Returns 0 if the texture is null or not an OpenGL texture.
     *
     * @param rhiTexture The texture to get the ID from
     * @return The OpenGL texture ID, or 0 if unavailable
     */
    @Deprecated
    public static int getTextureIdFromRhi(@Nullable RhiTexture rhiTexture) {
        return rhiTexture instanceof GlRhiTexture glTex ? glTex.getGlId() : 0;
    }


    @NotNull
    public static class_1044 getOrCreateTexture(class_2960 resourceLocation) {
        class_1044 texture = textureManager.method_4619(resourceLocation);
        // Registering the new texture means later lookups for the same location return this
        // instance.
        if (texture == null) {
            texture = new class_1049(resourceLocation);
            textureManager.method_4616(resourceLocation, texture);
        }
        return texture;
    }

    /**
     * Registers unconditionally, replacing any texture already stored under the location.
     */
    public static void registerTexture(class_2960 resourceLocation) {
        class_1044 texture = new class_1049(resourceLocation);
        textureManager.method_4616(resourceLocation, texture);
    }

    private static final Vector3f scratchVector = new Vector3f();

    /**
     * Returns diag.count() on success and -1 if the lambda threw. It returns -100 if submitting or
     * waiting failed for any reason, including interruption.
     */
    public static int runAndGetInt(Runnable lambda, String logInfo) {
        Supplier<Integer> supplier = wrapWithLogging(lambda, "lambda", logInfo);

        // Check if we're already on the main thread
        if (WishMod.isOnRenderThread()) {
            // Execute directly on main thread
            return supplier.get();
        }

        // Queue to main thread and wait for result
        try {
            return WishMod.getScheduler().submitToMainThread(supplier).get();
        } catch (Throwable ignored) {
            return -100;
        }
    }

    /**
     * Executes the given task on the Minecraft main thread (Render Thread).
     *
     * @param supplier The supplier to execute on the main thread
     * @param logInfo  The log information for the task
     * @return The result of the task
     * @param <T>      The return type of the task
     */
    public static <T> T runLogged(Supplier<T> supplier, String logInfo) {
        // Logs and rethrows, so failures still reach the caller, either directly or through the
        // future.
        Supplier<T> wrapped = () -> {
            ModEntryLookup diag = diagnosticsProvider.get();

            diag.containsMod("before " + logInfo);

            try {
                T result = supplier.get();

                diag.containsMod("after " + logInfo);

                return result;
            } catch (Throwable t) {
                LOGGER.error("Exception in {}", logInfo, t);
                throw t;
            }
        };

        // Check if we're already on the main thread
        if (WishMod.isOnRenderThread()) {
            // Execute directly on main thread
            return wrapped.get();
        }

        // Queue to main thread and wait for result
        try {
            return WishMod.getScheduler().submitToMainThread(wrapped).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared before converting the exception to an
            // unchecked one.
            Thread.currentThread().interrupt();
            throw new RuntimeException("Interrupted during " + logInfo, e);
        } catch (ExecutionException e) {
            // Unwraps the scheduler's ExecutionException so callers see the task's own
            // RuntimeException or Error. Checked causes are wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new RuntimeException("Failed to execute " + logInfo, cause);
            }
        }
    }

    /**
     * Executes by queueing work to Minecraft's main thread if needed, logging
     * Render context diagnostics.
     *
     * @param lambda  The runnable to execute
     * @param logInfo The log information for diagnostics
     * @return A future representing the async execution, or null if already on main thread
     */
    @Nullable
    public static Future<Integer> runAsync(Runnable lambda, String logInfo) {
        // The future is null when the work already ran inline, so callers must check for null
        // before calling get().
        Supplier<Integer> supplier = wrapWithLogging(lambda, "async", logInfo);

        // Check if we're already on the main thread
        if (WishMod.isOnRenderThread()) {
            // Execute directly on main thread - no need for async
            supplier.get();
            return null;
        }

        // Queue to main thread for async execution
        return WishMod.getScheduler().submitToMainThread(supplier);
    }

    /**
     * Never throws from the runnable. A failure becomes the result -1, and success returns the
     * diagnostics count.
     */
    private static Supplier<Integer> wrapWithLogging(Runnable runnable, String type, String message) {
        return () -> {
            ModEntryLookup diag = diagnosticsProvider.get();
            diag.containsMod("before executing " + message);
            try {
                runnable.run();
            } catch (Throwable t) {
                LOGGER.error("Caught an exception: {}", message);
                t.printStackTrace();
                return -1;
            }
            return diag.count();
        };
    }

    public static String getErrorString(int error) {
        return diagnosticsProvider.get().nameAt(error);
    }

    public static boolean traceLocation(String className, String location) {
        return diagnosticsProvider.get().containsMod(location);
    }

    /**
     * Get a sprite from the atlas by identifier.
     *
     * @param location The sprite resource location
     * @return The sprite
     */
    public static class_1058 getSprite(class_2960 location) {
        return class_310.method_1551().method_72703().method_73025(class_10725.field_56385).method_4608(location);
    }

    public static class GlState {
        private static FloatBuffer buffer;

        public static float[] getGlFloats(int glPname) {
            // Debug-only: outside the IDE runtime this throws before touching OpenGL.
            if (!WishFlags.isIdeRuntime()) throw new RuntimeException("[Wish::Graphics::Internal] Only for debug purposes");
            if (buffer == null) {
                buffer = BufferUtil.createFloatBuffer(16);
            }
            // The previous call's get() left position at 16. Without this reset, the read below
            // would start past the end.
            buffer.position(0);
            GL11.glGetFloatv(glPname, buffer);
            // Always returns 16 values, however many the queried parameter fills.
            float[] gettedFloats = new float[buffer.capacity()];
            buffer.get(gettedFloats);
            return gettedFloats;
        }

        public static class Matrices {
            protected static final MatrixStack modelViewStack = null;
            protected static final MatrixStack projectionStack = null;
            private static FloatBuffer matrixBuffer;

            @Nullable
            protected static MatrixStack currentStack = modelViewStack;
            private static MatrixMode currentMode = MatrixMode.MODEL_VIEW;

            /**
             * The switch in setMatrixMode repeats the glValue of MODEL_VIEW and PROJECTION, so
             * changing one means changing the other.
             */
            public enum MatrixMode {
                MODEL_VIEW(5888, 2982),
                PROJECTION(5889, 2983),
                UNKNOWN(0, 0);

                public final int glValue;
                public final int glMatrixValue;

                MatrixMode(int glValue, int glMatrixValue) {
                    this.glValue = glValue;
                    this.glMatrixValue = glMatrixValue;
                }
            }

            /**
             * Any other mode selects no stack, and every operation below then returns without
             * effect.
             */
            public static void setMatrixMode(int newMatrixMode) {
                switch (newMatrixMode) {
                    case 5888:
                        currentStack = modelViewStack;
                        currentMode = MatrixMode.MODEL_VIEW;
                        break;
                    case 5889:
                        currentStack = projectionStack;
                        currentMode = MatrixMode.PROJECTION;
                        break;
                    default:
                        currentStack = null;
                        currentMode = MatrixMode.UNKNOWN;
                }
            }

            public static void push() {
                if (currentStack == null) {
                    return;
                }
                currentStack.push();
                markDirty();
            }

            public static void pop() {
                if (currentStack == null) {
                    return;
                }
                currentStack.pop();
                markDirty();
            }

            /**
             * Multiplies the top of the current stack on the right by the 16 values read from the
             * buffer.
             */
            public static void multMatrixD(DoubleBuffer buffer) {
                if (currentStack == null) {
                    return;
                }

                // Fewer than 16 remaining values are logged and ignored, leaving the stack
                // unchanged.
                if (buffer.remaining() < 16) {
                    LOGGER.error("Not enough remaining elements");
                    return;
                }

                Matrix4f mulMatrix = new Matrix4f();
                readMatrixD(mulMatrix, buffer);
                currentStack.peek().mul(mulMatrix);
                markDirty();
            }

            public static void multMatrix(FloatBuffer buffer) {
                if (currentStack == null) {
                    return;
                }

                if (buffer.remaining() < 16) {
                    LOGGER.error("Not enough remaining elements");
                    return;
                }

                Matrix4f mulMatrix = new Matrix4f();
                mulMatrix.set(buffer);
                currentStack.peek().mul(mulMatrix);
                markDirty();
            }

            public static void loadIdentity() {
                if (currentStack == null) {
                    return;
                }

                currentStack.peek().identity();
                markDirty();
            }

            public static void loadMatrixD(DoubleBuffer buffer) {
                if (currentStack == null) {
                    return;
                }

                if (buffer.remaining() < 16) {
                    LOGGER.error("Not enough remaining elements");
                    return;
                }

                readMatrixD(currentStack.peek(), buffer);
                markDirty();
            }


            public static void loadMatrix(FloatBuffer buffer) {
                if (currentStack == null) {
                    return;
                }

                currentStack.peek().set(buffer);
                markDirty();
            }

            public static void ortho(float left, float right, float bottom, float top, float zNear, float zFar) {
                if (currentStack == null) {
                    return;
                }

                ProjectionMatrices.ortho(currentStack.peek(), left, right, bottom, top, zNear, zFar);
                markDirty();
            }

            public static void frustum(float left, float right, float bottom, float top, float zNear, float zFar) {
                if (currentStack == null) {
                    return;
                }
                ProjectionMatrices.frustum(currentStack.peek(), left, right, bottom, top, zNear, zFar);
                markDirty();
            }

            public static void translate(float x, float y, float z) {
                if (currentStack == null) {
                    return;
                }
                currentStack.peek().translate(x, y, z);
                markDirty();
            }

            public static void scale(float x, float y, float z) {
                if (currentStack == null) {
                    return;
                }
                currentStack.peek().scale(x, y, z);
                markDirty();
            }

            public static void rotate(float angle, float x, float y, float z) {
                if (currentStack == null) {
                    return;
                }
                // The angle is taken in degrees and converted, since JOML rotates in radians.
                currentStack.peek().rotate((float) Math.toRadians(angle), x, y, z);
                markDirty();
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

            private static void markDirty() {

            }

            /**
             * Reads 16 values in column-major order with absolute gets, so the buffer's position
             * does not move. Offset+0..3 fill column 0, offset+4..7 column 1, and so on.
             */
            private static void readMatrixD(Matrix4f matrix, DoubleBuffer buffer) {
                int offset = buffer.position();
                matrix.m00((float) buffer.get(offset))
                        .m01((float) buffer.get(offset + 1))
                        .m02((float) buffer.get(offset + 2))
                        .m03((float) buffer.get(offset + 3))

                        .m10((float) buffer.get(offset + 4))
                        .m11((float) buffer.get(offset + 5))
                        .m12((float) buffer.get(offset + 6))
                        .m13((float) buffer.get(offset + 7))

                        .m20((float) buffer.get(offset + 8))
                        .m21((float) buffer.get(offset + 9))
                        .m22((float) buffer.get(offset + 10))
                        .m23((float) buffer.get(offset + 11))

                        .m30((float) buffer.get(offset + 12))
                        .m31((float) buffer.get(offset + 13))
                        .m32((float) buffer.get(offset + 14))
                        .m33((float) buffer.get(offset + 15));
            }
        }
    }
}
