/*
 * Draws small textured quads from a shared atlas as instanced meshes in two variants, billboard
 * and flat, built from one shader with different defines. Each frame, resetFrame lazily creates
 * GPU resources, applies any deferred resize and empties both CPU buffers. Then
 * addBillboard/addFlat append 16-byte instances, and drawOverlays, run from the pass listener,
 * uploads them when buffersDirty is set and issues one draw per non-empty variant. The constructor
 * registers with the frame pass registry, and bind enqueues the pass each frame while enabled.
 * Counts, flags, capacity and camera position are volatile fields shared between these callers.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.lwjgl.BufferUtils;

@Singleton
public class LightOverlayRenderer implements AutoCloseable, RenderFeature {
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("LightOverlayInstancedRenderer");
    private static final FeatherAssert assertions = Assertions.forName("LightOverlayInstancedRenderer");

    private static final String RENDERER_ID = "feather:light_overlay_instanced";

    private static final String SHADER_PATH = "feather/light_overlay_billboard.glsl";

    private static final int INITIAL_CAPACITY = 32768; // 0.5MB per buffer
    private static final int MAX_CAPACITY = 1048576;   // 16MB per buffer
    /**
     * Per instance: x, y, z and the atlas index widened to float, 4 bytes each, so 16 bytes.
     */
    private static final int BYTES_PER_INSTANCE = Float.BYTES * 4;

    /**
     * Instance capacity of each buffer separately; both buffers and both meshes are always sized
     * from this one value.
     */
    private volatile int capacity = INITIAL_CAPACITY;

    /**
     * Guards the double-checked lazy setup in ensureInitialized.
     */
    private final Object initLock = new Object();

    private static final Provider<LayoutManager> LAYOUT_MANAGER_PROVIDER = GuiceServices.getProvider(LayoutManager.class);

    /**
     * Package-private so the pass listener can read atlas.isInitialized().
     */
    final LightOverlayAtlas atlas;
    private final LightOverlayPass passKey = new LightOverlayPass();
    private final FeatureManager frameHooks;

    private RenderPipeline3 billboardPipeline;
    private RenderPipeline3 flatPipeline;
    private ShaderProgramData billboardBinding;
    private ShaderProgramData flatBinding;

    private InstancedMesh billboardMesh;
    private InstancedMesh flatMesh;

    private ByteBuffer billboardBuffer;
    private ByteBuffer flatBuffer;

    /**
     * Instances written since the last resetFrame; drawOverlays uploads and draws exactly this
     * many per variant.
     */
    private volatile int billboardCount;
    private volatile int flatCount;
    private volatile boolean initialized;
    /**
     * Upload happens only while this is set; markDirty and resizeBuffers set it, and drawOverlays
     * clears it.
     */
    private volatile boolean buffersDirty;

    /**
     * Overflow in add* only records a request here; the reallocation waits until the next
     * resetFrame.
     */
    private volatile boolean resizePending;
    private volatile int requiredCapacity;

    private volatile float cameraX;
    private volatile float cameraY;
    private volatile float cameraZ;

    private volatile boolean enabled = true;

    private static final int DEFAULT_ORDER = 0;
    private static final int RENDER_ORDER = 500;

    /**
     * Registers itself at construction, so close must unregister it.
     */
    @Inject
    public LightOverlayRenderer(LightOverlayAtlas atlas, FrameExecutor frameExecutor) {
        this.atlas = atlas;
        this.frameHooks = frameExecutor.getPassRegistry();
        this.frameHooks.register(this);
    }

    @Override
    public String getName() {
        return RENDERER_ID;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void onBeforeFrame() {
    }

    @Override
    public void onAfterFrame() {
    }

    @Override
    public void bind(RenderQueue2 queue, ResourceLoader resourcePool) {
        // While disabled the pass is not enqueued, so nothing is drawn even if instances remain.
        if (!enabled) return;

        // With voice chat active, the pass goes to the composite end with order 500; otherwise, it
        // goes after world translucency with order 0.
        if (VoiceStatusHelper.isVoiceChatActive()) {
            queue.enqueue(RenderPhase.COMPOSITE_END, passKey, this, RENDER_ORDER);
        } else {
            queue.enqueue(RenderPhase.WORLD_AFTER_TRANSLUCENCY, passKey, this, DEFAULT_ORDER);
        }
    }

    /**
     * Must run before any add* call in a frame, because add* refuse to write until initialized is
     * true.
     */
    public void resetFrame() {
        ensureInitialized();

        // Resizing here is done before the clear below, so discarding the old buffer contents
        // loses nothing beyond the instances already dropped.
        if (resizePending && requiredCapacity > capacity) {
            resizeBuffers(requiredCapacity);
            resizePending = false;
        }

        if (billboardBuffer == null || flatBuffer == null) {
            assertions.fail("Buffers not initialized");
            return;
        }

        // clear() sets position back to 0 and restores the limit that drawOverlays' flip lowered.
        billboardBuffer.clear();
        flatBuffer.clear();
        billboardCount = 0;
        flatCount = 0;

        // The warning is skipped when a resize request was already logged this frame.
        if (droppedCount > 0 && !resizeLogged) {
            LOG.warn("Dropped {} instances last frame due to buffer overflow", droppedCount);
        }
        droppedCount = 0;
        resizeLogged = false;
    }

    /**
     * Set once a resize request has been logged; reset each resetFrame, so at most one request is
     * logged per frame.
     */
    private boolean resizeLogged = false;
    private int droppedCount = 0;
    /**
     * On overflow, the instance is dropped and a resize is requested for the combined count plus
     * one. For example, at capacity 32768 with 32768 billboards and 100 flats, the request is
     * 32869, which rounds up to 65536.
     */
    public void addBillboard(float x, float y, float z, int atlasIndex) {
        if (!initialized) {
            assertions.fail("Renderer not initialized");
            return;
        }

        if (billboardCount >= capacity) {
            droppedCount++;
            requestResize(billboardCount + flatCount + 1);
            return;
        }

        writeInstance(billboardBuffer, x, y, z, atlasIndex);
        billboardCount++;
    }

    /**
     * Same as addBillboard, but checks and fills the flat buffer against the shared capacity.
     */
    public void addFlat(float x, float y, float z, int atlasIndex) {
        if (!initialized) {
            assertions.fail("Renderer not initialized");
            return;
        }

        if (flatCount >= capacity) {
            droppedCount++;
            requestResize(billboardCount + flatCount + 1);
            return;
        }

        writeInstance(flatBuffer, x, y, z, atlasIndex);
        flatCount++;
    }

    /**
     * Keeps the largest requirement seen until resetFrame consumes it; a smaller later request is
     * ignored.
     */
    private void requestResize(int required) {
        if (!resizePending || required > requiredCapacity) {
            requiredCapacity = required;
            resizePending = true;
            if (!resizeLogged) {
                LOG.info("Requesting buffer resize: {} -> {} instances",
                    capacity, nextPowerOfTwo(required));
                resizeLogged = true;
            }
        }
    }

    // Writes x, y, z, atlasIndex sequentially
    private void writeInstance(ByteBuffer buffer, float x, float y, float z, int atlasIndex) {
        // Guards the four relative puts, which would otherwise throw BufferOverflowException.
        if (buffer.remaining() < BYTES_PER_INSTANCE) {
            assertions.fail("Buffer overflow: insufficient space");
            return;
        }

        buffer.putFloat(x)
              .putFloat(y)
              .putFloat(z)
              .putFloat(atlasIndex);
    }

    private void resizeBuffers(int requiredCapacity) {
        // Rounds up to a power of two and clamps to MAX_CAPACITY. For example, 32869 gives 65536,
        // and anything above 1048576 gives 1048576.
        int newSize = Math.min(nextPowerOfTwo(requiredCapacity), MAX_CAPACITY);

        if (newSize <= capacity) {
            // Already at maximum or larger capacity
            if (capacity >= MAX_CAPACITY) {
                LOG.warn("Cannot resize: already at maximum capacity ({} instances)", MAX_CAPACITY);
            }
            return;
        }

        LOG.info("Resizing buffers: {} -> {} instances ({}MB per buffer)",
            capacity, newSize, (newSize * BYTES_PER_INSTANCE) / (1024 * 1024));

        // Assigned before allocating and before createMeshes, which reads capacity for the meshes'
        // instance limit.
        capacity = newSize;

        // Resize CPU buffers
        billboardBuffer = BufferUtils.createByteBuffer(capacity * BYTES_PER_INSTANCE);
        billboardBuffer.order(ByteOrder.nativeOrder());

        flatBuffer = BufferUtils.createByteBuffer(capacity * BYTES_PER_INSTANCE);
        flatBuffer.order(ByteOrder.nativeOrder());

        // Recreate meshes with new capacity
        if (billboardMesh != null) {
            billboardMesh.close();
        }
        if (flatMesh != null) {
            flatMesh.close();
        }

        createMeshes();

        // Mark as dirty to trigger re-upload on next frame
        buffersDirty = true;
    }

    /**
     * Copies the highest set bit of n-1 into every lower bit, then adds one. For example, 32869 →
     * 32868 → 65535 → 65536, and 32768 stays 32768. For n above 2^30, the result wraps to
     * Integer.MIN_VALUE, which resizeBuffers treats as no growth.
     */
    private static int nextPowerOfTwo(int n) {
        n--;
        n |= n >> 1;
        n |= n >> 2;
        n |= n >> 4;
        n |= n >> 8;
        n |= n >> 16;
        return n + 1;
    }

    /**
     * The add* methods do not set this flag, so instances are uploaded only after markDirty or a
     * resize.
     */
    public void markDirty() {
        buffersDirty = true;
    }

    public void setCameraPosition(float x, float y, float z) {
        this.cameraX = x;
        this.cameraY = y;
        this.cameraZ = z;
    }

    public LightOverlayAtlas getAtlas() {
        return atlas;
    }

    /**
     * Used both as drawOverlays' first early exit and in the pass listener's enable check.
     */
    public boolean hasInstances() {
        return billboardCount > 0 || flatCount > 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // Lazy initialization for GPU resources
    private void ensureInitialized() {
        // Lock-free fast path; the recheck under the lock stops two threads from both building
        // resources.
        if (initialized) return;

        synchronized (initLock) {
            if (initialized) return;

            // Initialized first because createBinding reads the atlas texture view.
            atlas.initialize();

            // Initialize billboard pipeline (camera-facing)
            ShaderProgramKey billboardDesc = ShaderProgramKey.create(
                null,
                SHADER_PATH,
                Map.of("OVERLAY_MODE_BILLBOARD", "1")
            );
            // Both variants use SHADER_PATH and differ only by the OVERLAY_MODE_* define passed
            // in.
            billboardPipeline = createPipeline(billboardDesc);
            billboardBinding = createBinding(billboardDesc);

            // Initialize flat pipeline
            ShaderProgramKey flatDesc = ShaderProgramKey.create(
                null,
                SHADER_PATH,
                Map.of("OVERLAY_MODE_FLAT", "1")
            );
            flatPipeline = createPipeline(flatDesc);
            flatBinding = createBinding(flatDesc);

            createMeshes();

            billboardBuffer = BufferUtils.createByteBuffer(capacity * BYTES_PER_INSTANCE);
            billboardBuffer.order(ByteOrder.nativeOrder());

            flatBuffer = BufferUtils.createByteBuffer(capacity * BYTES_PER_INSTANCE);
            flatBuffer.order(ByteOrder.nativeOrder());

            // Volatile write made last, so a thread that sees true also sees the pipelines, meshes
            // and buffers assigned above.
            initialized = true;
            LOG.info("Initialized with {} max instances ({}KB per buffer)",
                capacity, (capacity * BYTES_PER_INSTANCE) / 1024);
        }
    }

    private RenderPipeline3 createPipeline(ShaderProgramKey desc) {
        // Both variants share this state: triangles, no face culling, depth test with the
        // projection's compare function and alpha blending.
        return new RenderPipeline3.Builder()
            .setShader(desc)
            .setPrimitiveType(PrimitiveType.TRIANGLES)
            .disableCulling()
            .setDepthTest(true, ProjectionMatrices.DEPTH_COMPARE)
            .enableAlphaBlending()
            .build();
    }

    private ShaderProgramData createBinding(ShaderProgramKey desc) {
        LayoutManager layoutManager = LAYOUT_MANAGER_PROVIDER.get();
        // Returns a null binding when no LayoutManager is available.
        if (layoutManager == null) return null;

        ShaderProgramLayout layout = layoutManager.getLayout(desc);

        ShaderProgramData data = new ShaderProgramData(layout);

        var atlasView = atlas.getTextureView();
        if (atlasView != null) {
            data.setSamplerView(atlasView);
        }

        // Each uniform is marked undefined only if the shader layout declares it; CameraPosition
        // is set again on every draw.
        if (layout.getUniforms().containsKey("ModelViewMat")) {
            data.setUndefined("ModelViewMat");
        }
        if (layout.getUniforms().containsKey("CameraPosition")) {
            data.setUndefined("CameraPosition");
        }

        return data;
    }

    private void createMeshes() {
        // The else branch is taken only when the debug flags report OpenGL and GlLimits reports a
        // version below 30.
        boolean useVertexInstancing = !DebugFlags.isOpenGl() || GlLimits.getGlVersion() >= 30;

        // Six indices make two triangles, 0-1-2 and 0-2-3, over the quad's four corners.
        ShortBuffer indexData = BufferUtils.createShortBuffer(6);
        indexData.put(new short[]{0, 1, 2, 0, 2, 3}).flip();

        if (useVertexInstancing) {
            // FLOAT3 plus FLOAT matches the x, y, z, index order that writeInstance writes.
            InstanceLayout instanceLayout = InstanceLayout.builder(0)
                .attribute("InstancePosition", VertexElementType.FLOAT3)
                .attribute("AtlasIndex", VertexElementType.FLOAT)
                .build(1);

            billboardMesh = MeshBuilder.create()
                .withName("LightOverlayBillboardMesh")
                .withShortIndexData(indexData)
                .withTopology(PrimitiveType.TRIANGLES)
                .withInstanceLayout(instanceLayout)
                .withMaxInstances(capacity)
                .buildInstancedMesh();

            indexData.rewind();
            flatMesh = MeshBuilder.create()
                .withName("LightOverlayFlatMesh")
                .withShortIndexData(indexData)
                .withTopology(PrimitiveType.TRIANGLES)
                .withInstanceLayout(instanceLayout)
                .withMaxInstances(capacity)
                .buildInstancedMesh();
        } else {
            LOG.info("Using OpenGL 2.x compatibility mode (vertex buffer for corners)");

            // In this mode, corners come from a per-vertex buffer at attribute 0, so instance
            // attributes start at 1.
            VertexLayout vertexLayout = VertexLayout.builderFromAttribIndex(0)
                .addElement("VertexCorner", VertexElementType.FLOAT2)
                .build();

            InstanceLayout instanceLayout = InstanceLayout.builder(1)
                .attribute("InstancePosition", VertexElementType.FLOAT3)
                .attribute("AtlasIndex", VertexElementType.FLOAT)
                .build(1);

            // 4 corners × 2 floats × 4 bytes = 32 bytes.
            ByteBuffer vertexData = BufferUtils.createByteBuffer(4 * 2 * Float.BYTES);
            vertexData.order(ByteOrder.nativeOrder());
            vertexData.putFloat(0).putFloat(0);  // Corner 1: bottom-left
            vertexData.putFloat(1).putFloat(0);  // Corner 2: bottom-right
            vertexData.putFloat(1).putFloat(1);  // Corner 3: top-right
            vertexData.putFloat(0).putFloat(1);  // Corner 4: top-left
            vertexData.flip();

            billboardMesh = MeshBuilder.create()
                .withName("LightOverlayBillboardMesh")
                .withVertexLayout(vertexLayout)
                .withVertexData(vertexData)
                .withShortIndexData(indexData)
                .withTopology(PrimitiveType.TRIANGLES)
                .withInstanceLayout(instanceLayout)
                .withMaxInstances(capacity)
                .buildInstancedMesh();

            // Create again for flat mesh
            indexData.rewind();
            vertexData.rewind();

            flatMesh = MeshBuilder.create()
                .withName("LightOverlayFlatMesh")
                .withVertexLayout(vertexLayout)
                .withVertexData(vertexData)
                .withShortIndexData(indexData)
                .withTopology(PrimitiveType.TRIANGLES)
                .withInstanceLayout(instanceLayout)
                .withMaxInstances(capacity)
                .buildInstancedMesh();
        }
    }

    /**
     * Checks run in order: no instances, then atlas not ready, then no texture view. Each one
     * returns before any upload or draw.
     */
    void drawOverlays(RenderBackend commandList) {
        if (!hasInstances()) {
            return;
        }

        if (!atlas.isInitialized()) {
            return;
        }

        var atlasView = atlas.getTextureView();
        if (atlasView == null) {
            assertions.fail("Atlas color view unavailable");
            return;
        }

        if (buffersDirty) {
            buffersDirty = false;

            if (billboardCount > 0) {
                // flip sets the limit to count × 16 bytes and the position to 0, so only this
                // frame's instances are uploaded.
                billboardBuffer.flip();
                billboardMesh.updateInstanceData(billboardBuffer, billboardCount);
            }
            if (flatCount > 0) {
                flatBuffer.flip();
                flatMesh.updateInstanceData(flatBuffer, flatCount);
            }
        }

        if (billboardCount > 0) {
            // Texture binding is handled via ShaderProgramData
            billboardBinding.setSamplerView(atlasView);
            // The sampler and camera uniform are refreshed on every draw, because the atlas view
            // and camera can change between frames.
            billboardBinding.setVec3("CameraPosition", cameraX, cameraY, cameraZ);

            commandList.setShader(billboardPipeline);
            commandList.bindRenderState(billboardBinding);
            // Passes the mesh and its instance count to the command list.
            commandList.bindTextureToUnit(billboardMesh, billboardCount);
        }

        // Draw flat overlays
        if (flatCount > 0) {
            flatBinding.setSamplerView(atlasView);
            flatBinding.setVec3("CameraPosition", cameraX, cameraY, cameraZ);

            commandList.setShader(flatPipeline);
            commandList.bindRenderState(flatBinding);
            commandList.bindTextureToUnit(flatMesh, flatCount);
        }
    }

    @Override
    public void close() {
        // Unregisters before releasing meshes; the atlas is left untouched.
        frameHooks.unregister(this);

        if (billboardMesh != null) {
            billboardMesh.close();
            billboardMesh = null;
        }
        if (flatMesh != null) {
            flatMesh.close();
            flatMesh = null;
        }

        billboardBuffer = null;
        flatBuffer = null;
        billboardBinding = null;
        flatBinding = null;
        billboardPipeline = null;
        flatPipeline = null;

        // A later resetFrame would rebuild all resources through ensureInitialized, but would not
        // register the renderer again.
        initialized = false;
    }

    /**
     * key always accepts. Whether commands are collected is decided by the listener below.
     */
    class LightOverlayPass extends RenderPass2<LightOverlayRenderer> {
        @Override
        public Object key(RenderPhase phase, LightOverlayRenderer renderer) {
            // The same constant key is returned for every phase and renderer.
            return Boolean.TRUE;
        }

        @Override
        public void build(RenderGraphBuilder builder, LightOverlayRenderer renderer) {
            try (RenderPassBuilder pass = builder.findResource("Light Overlay")) {
                pass.onScreenEvent(new CommandCollectListener() {
                    @Override
                    public void onCommandCollect(RenderBackend commandList) {
                        renderer.drawOverlays(commandList);
                    }

                    @Override
                    public boolean isCommandCollectEnabled() {
                        // True exactly when drawOverlays would stop at its first or second check.
                        return !renderer.hasInstances() || !renderer.atlas.isInitialized();
                    }
                });
            }
        }
    }
}
