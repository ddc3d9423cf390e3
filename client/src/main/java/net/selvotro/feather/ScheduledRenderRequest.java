package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.function.Consumer;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3fc;

/**
 * Immutable render request produced by {@link ScheduledRenderRequest.Builder}.
 */
@Value
@Builder(builderClassName = "Builder")
public class ScheduledRenderRequest {

    /**
     * Used when textureLifetime is never set: 30_000 ms is 30 seconds.
     */
    private static final long DEFAULT_TEXTURE_LIFETIME_MS = 30_000L;

    // ---- Render-graph data ----

    @lombok.Builder.Default
    String name = "ScheduledRender";

    /** Required output target descriptor. */
    TextureDesc outputDescriptor;

    @lombok.Builder.Default
    RenderPhase phase = RenderPhase.GUI_BEFORE_POST_BLUR;

    /** Optional depth buffer descriptor. */
    @Nullable
    TextureDesc depthDescriptor;

    /** Projection matrix. When null, {@code buildChecked()} sets an orthographic projection. */
    @Nullable
    Matrix4f projectionMatrix;

    @Nullable
    Matrix4f modelViewMatrix;

    // ---- Initial transient state ----

    @Nullable Vector3fc lightDir0;
    @Nullable Vector3fc lightDir1;

    /**
     * The default clears to fully transparent black.
     */
    @lombok.Builder.Default
    ColorLoadOp colorLoadOp = ColorLoadOp.rgba(0f, 0f, 0f, 0f);

    /**
     * The default keeps existing depth contents instead of clearing them.
     */
    @lombok.Builder.Default
    DepthLoadOp depthLoadOp = DepthLoadOp.load();

    // ---- Dependencies ----

    @lombok.Builder.Default
    int priority = 0;

    /**
     * The default is an empty immutable list.
     */
    @lombok.Builder.Default
    List<TextureHandle> inputTextures = List.of();

    // ---- Scene producer ----

    /** Populates the render scene through {@code ISceneCollector}. Mutually exclusive with {@code commandProducer}. */
    @Nullable
    Consumer<ISceneCollector> sceneProducer;

    /** Populates custom render commands through {@code RenderBackend}. Mutually exclusive with {@code sceneProducer}. */
    @Nullable
    Consumer<RenderBackend> commandProducer;

    /**
     * onComplete and onCompleteWithData keep this and dataCallback exclusive; the plain generated
     * setters and toBuilder do not check it.
     */
    @Nullable
    Consumer<ManagedResource<RhiTexture>> textureCallback;

    /** Optional readback-data callback. Mutually exclusive with {@code textureCallback}. */
    @Nullable
    Consumer<ByteBuffer> dataCallback;

    /** Format used for GPU-to-CPU readback. Defaults to {@link TextureFormat2#RGBA8_UNORM}. */
    @lombok.Builder.Default
    TextureFormat2 readbackFormat = TextureFormat2.RGBA8_UNORM;

    /** Texture lifetime in milliseconds. */
    @lombok.Builder.Default
    long textureLifetimeMs = DEFAULT_TEXTURE_LIFETIME_MS;

    /** Sampler descriptor. */
    @lombok.Builder.Default
    SamplerDesc samplerDescriptor = SamplerDesc.NEAREST_CLAMP;

    // ================================================================
    // Convenience accessors
    // ================================================================

    public int getWidth() { return outputDescriptor.getWidth(); }
    public int getHeight() { return outputDescriptor.getHeight(); }
    public boolean hasTextureCallback() { return textureCallback != null; }

    /** When true, capture this render with RenderDoc. */
    boolean captureWithRenderDoc;

    /**
     * Fluent builder for {@link ScheduledRenderRequest}.
     */
    public static class Builder {

        // ================================================================
        // Convenience: output configuration
        // ================================================================

        /**
         * Set RGBA8 output sized to the given width and height.
         * Automatically includes {@link TextureUsage#TRANSFER_SRC} for readback.
         */
        public Builder outputSize(int width, int height) {
            // Zero and negative sizes are rejected before any descriptor is created.
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Output size must be positive, got " + width + "x" + height);
            }
            // TRANSFER_SRC lets the target be copied out, which onCompleteWithData readback needs.
            return outputDescriptor(TextureDesc.renderTarget(width, height, TextureFormat2.RGBA8_UNORM)
                .addFlag(TextureUsage.TRANSFER_SRC).build());
        }

        /** 32-bit depth buffer with the same size as the color target. */
        public Builder depth32Output() {
            // This delegates to outputFormat, so outputSize must be called first.
            return outputFormat(TextureFormat2.DEPTH32);
        }

        /** Configure a matching depth buffer at the same resolution as the color target. */
        public Builder outputFormat(TextureFormat2 format) {
            // The depth buffer copies the size at call time; a later outputSize call does not
            // resize it.
            if (outputDescriptor == null) {
                throw new IllegalStateException("Set outputSize first");
            }
            return depthDescriptor(TextureDesc.depthBuffer(
                outputDescriptor.getWidth(), outputDescriptor.getHeight(), format
            ).build());
        }

        /** Orthographic projection sized to the current output. */
        public Builder orthoProjection() {
            // The projection uses the output size at call time, so outputSize must come first.
            if (outputDescriptor == null) {
                throw new IllegalStateException("Set outputSize first");
            }
            // Top-left origin: for 800x600, x runs 0 to 800 and y runs 600 at the bottom to 0 at
            // the top, with depth from -1000 to 1000.
            return orthographic(0, outputDescriptor.getWidth(), outputDescriptor.getHeight(), 0, -1000, 1000);
        }

        /** Orthographic projection from explicit bounds. */
        public Builder orthographic(float left, float right, float bottom, float top, float zNear, float zFar) {
            // A new matrix on each call leaves any earlier projection unchanged.
            return projectionMatrix(ProjectionMatrices.ortho(new Matrix4f(), left, right, bottom, top, zNear, zFar));
        }

        /** Perspective projection from FOV, aspect ratio, and near/far planes. */
        public Builder perspective(float fovY, float aspect, float zNear, float zFar) {
            return projectionMatrix(ProjectionMatrices.perspective(new Matrix4f(), fovY, aspect, zNear, zFar));
        }

        /** Two directional light vectors. */
        public Builder lightDirs(Vector3fc light0, Vector3fc light1) {
            return lightDir0(light0).lightDir1(light1);
        }

        /** Default pair of light directions. */
        public Builder useDefaultLights() {
            return lightDirs(LightDirections.RIM_LIGHT, LightDirections.AMBIENT_LIGHT);
        }

        /** Alternate pair of light directions. */
        public Builder useAlternateLights() {
            return lightDirs(LightDirections.KEY_LIGHT, LightDirections.FILL_LIGHT);
        }

        /** Clear color for the output target. */
        public Builder clearColor(float r, float g, float b, float a) {
            return colorLoadOp(ColorLoadOp.rgba(r, g, b, a));
        }

        /** Populate the render scene through {@code ISceneCollector}. */
        public Builder render(Consumer<ISceneCollector> producer) {
            // A null producer would fail the "one producer required" check in buildChecked, so it
            // is rejected here.
            if (producer == null) {
                throw new IllegalArgumentException("producer must not be null");
            }
            // This exclusivity check only covers calls in this order; renderCommands checks the
            // reverse order.
            if (commandProducer != null) {
                throw new IllegalStateException("Cannot use both render() and renderCommands()");
            }
            return sceneProducer(producer);
        }

        /** Populate a custom scene through raw {@link RenderBackend} commands. */
        public Builder renderCommands(Consumer<RenderBackend> producer) {
            if (producer == null) {
                throw new IllegalArgumentException("producer must not be null");
            }
            if (sceneProducer != null) {
                throw new IllegalStateException("Cannot use both render() and renderCommands()");
            }
            return commandProducer(producer);
        }

        /**
         * Callback receiving the rendered texture.
         */
        public Builder onComplete(Consumer<ManagedResource<RhiTexture>> callback) {
            if (callback == null) {
                throw new IllegalArgumentException("callback must not be null");
            }
            if (dataCallback != null) {
                throw new IllegalStateException("Cannot use both onComplete() and onCompleteWithData()");
            }
            return textureCallback(callback);
        }

        /** Texture lifetime in milliseconds; must be positive. */
        public Builder textureLifetime(long lifetimeMs) {
            // Zero and negative lifetimes are rejected.
            if (lifetimeMs <= 0L) {
                throw new IllegalArgumentException("textureLifetime must be positive, got " + lifetimeMs);
            }
            return textureLifetimeMs(lifetimeMs);
        }

        /**
         * Replaces the default NEAREST_CLAMP sampler.
         */
        public Builder linearSampler() {
            return samplerDescriptor(SamplerDesc.LINEAR_CLAMP);
        }

        public Builder linearRepeatSampler() {
            return samplerDescriptor(SamplerDesc.LINEAR_REPEAT);
        }

        /**
         * Callback receiving the rendered pixels as a {@link ByteBuffer}.
         */
        public Builder onCompleteWithData(Consumer<ByteBuffer> callback) {
            if (callback == null) {
                throw new IllegalArgumentException("callback must not be null");
            }
            if (textureCallback != null) {
                throw new IllegalStateException("Cannot use both onComplete() and onCompleteWithData()");
            }
            return dataCallback(callback);
        }

        /**
         * Request GPU readback in the {@link TextureFormat2#RGBA8_FROM_BGRA} format.
         */
        public Builder useBgraReadback() {
            return readbackFormat(TextureFormat2.RGBA8_FROM_BGRA);
        }

        // ================================================================
        // Terminal
        // ================================================================

        /** Builds the request and schedules it with the {@link ScheduledOffscreenRenderer} instance. */
        public ScheduledRenderHandle schedule() {
            // buildChecked runs first, so invalid settings throw before the renderer is looked up
            // or anything is scheduled.
            return GuiceServices.getInstance(ScheduledOffscreenRenderer.class).scheduleRender(buildChecked());
        }

        /**
         * Builds the request after checking the required fields; sets an orthographic
         * projection when none was given.
         */
        public ScheduledRenderRequest buildChecked() {
            // Output is checked before the fallback projection, because orthoProjection needs the
            // output size.
            if (outputDescriptor == null) {
                throw new IllegalStateException("outputSize() must be called");
            }
            // At least one producer is required; the render and renderCommands helpers keep it to
            // at most one.
            if (sceneProducer == null && commandProducer == null) {
                throw new IllegalStateException("render() or renderCommands() must be called");
            }
            // The fallback stays set on this builder, so later builds keep the same projection
            // even after outputSize changes.
            if (projectionMatrix == null) {
                orthoProjection();
            }
            return build();
        }
    }

    /**
     * Returns a builder initialized with this request's values.
     */
    public Builder toBuilder() {
        // Every field must be copied here. New fields must be added too, or they reset to
        // defaults. Plain setters are used, so the exclusivity checks are not repeated.
        return new Builder()
            .name(name)
            .outputDescriptor(outputDescriptor)
            .phase(phase)
            .depthDescriptor(depthDescriptor)
            .projectionMatrix(projectionMatrix)
            .modelViewMatrix(modelViewMatrix)
            .lightDir0(lightDir0)
            .lightDir1(lightDir1)
            .colorLoadOp(colorLoadOp)
            .depthLoadOp(depthLoadOp)
            .priority(priority)
            .inputTextures(inputTextures)
            .sceneProducer(sceneProducer)
            .commandProducer(commandProducer)
            .textureCallback(textureCallback)
            .dataCallback(dataCallback)
            .readbackFormat(readbackFormat)
            .textureLifetimeMs(textureLifetimeMs)
            .samplerDescriptor(samplerDescriptor)
            .captureWithRenderDoc(captureWithRenderDoc);
    }
}
