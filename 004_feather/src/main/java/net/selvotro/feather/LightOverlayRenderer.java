/*
 * Collects light-level overlay markers each frame into two CPU-side instance buffers, one per
 * drawing mode, and draws each nonempty buffer with one instanced call over a quad mesh. A frame
 * runs in a fixed order: beginFrame lazily initializes GPU state, applies any pending growth and
 * clears the buffers; addBillboard and addFlat append 16-byte instances; markBuffersDirty flags
 * them for upload; and renderInstances, run from the pass scheduled by bind, uploads and draws. An
 * instance that overflows is dropped for that frame and triggers power-of-two growth at the next
 * beginFrame.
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

/**
 * Single-pass instanced renderer for all light level overlays.
 *
 * Uses GPU instancing with static meshes, rendering all light overlays
 * with a single draw call per mode.
 */
@Singleton
public class LightOverlayRenderer implements AutoCloseable, CacheHandler {

    private static final Logger logger = DevLog.getLogger("LightOverlayInstancedRenderer");
    private static final NamedPreconditions warnLogger = Assertions.assertThat("LightOverlayInstancedRenderer");
    private static final String rendererId = "feather:light_overlay_instanced";
    private static final String shaderPath = "feather/light_overlay_billboard.glsl";

    // Initial capacity (~512KB per buffer)
    private static final int DEFAULT_CAPACITY = 32768;
    // Maximum capacity (~16MB per buffer)
    private static final int MAX_CAPACITY = 1048576;
    /**
     * The atlas index is converted to float on write, matching the FLOAT attribute declared in
     * createMeshes.
     */
    private static final int BYTES_PER_INSTANCE = 16; // vec3 + float = 4 floats

    // volatile for reading from the render thread
    private volatile int capacity = DEFAULT_CAPACITY;

    // Lock for initialization
    private final Object initLock = new Object();

    private static final Provider<ShaderLayoutManager> shaderManagerProvider =
            Injector2.getProvider(ShaderLayoutManager.class);

    // Texture atlas
    private final LightOverlayAtlas textureAtlas;
    /**
     * A single pass object reused each time bind schedules; it draws through renderInstances.
     */
    private final RenderTask renderCallback = new RenderTask();
    private final FeatureRegistry eventBus;

    // Separate pipelines for billboard and flat modes
    private RenderPipeline3 billboardPipeline;
    private RenderPipeline3 flatPipeline;

    // Separate shader instances for each mode
    private ProgramUniforms billboardShaderInstance;
    private ProgramUniforms flatShaderInstance;

    // Separate meshes for each mode
    private InstancedMesh billboardMesh;
    private InstancedMesh flatMesh;

    // Separate instance buffers for each mode
    private ByteBuffer billboardBuffer;
    private ByteBuffer flatBuffer;

    // Instance counts per mode
    private volatile int billboardCount;
    private volatile int flatCount;

    /**
     * Set only at the end of initialize and cleared by close; add calls are ignored while it is
     * false.
     */
    private volatile boolean initialized;
    /**
     * Set by markBuffersDirty and resizeBuffers, and cleared by renderInstances once it uploads.
     */
    private volatile boolean buffersDirty;

    // Pending resize request (processed at frame start)
    private volatile boolean resizePending;
    /**
     * Largest capacity asked for since the last applied resize; beginFrame acts only when it
     * exceeds the current capacity.
     */
    private volatile int requestedCapacity;

    // Camera position passed to the shaders
    private volatile float cameraX, cameraY, cameraZ;

    // Whether the render pass gets scheduled
    private volatile boolean enabled = true;

    // Render pass priorities
    private static final int WORLD_PRIORITY = 0;      // Priority for world rendering
    private static final int COMPOSITE_PRIORITY = 500; // Priority for the composite pass

    @Inject
    public LightOverlayRenderer(LightOverlayAtlas textureAtlas, FrameExecutor executor) {
        this.textureAtlas = textureAtlas;
        // The constructor registers on the executor's command recorder, and close unregisters from
        // the same object.
        this.eventBus = executor.getCommandRecorder();
        eventBus.register(this);
    }

    @Override
    public String name() {
        return rendererId;
    }

    @Override
    public void update2() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onEvent(RenderPhase phase, RenderStageContext stageContext) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void bind(PassScheduler scheduler, ResourceHandleFactory handleFactory) {
        // A disabled renderer schedules no pass from here; buffered data stays until the next
        // beginFrame.
        if (!enabled) {
            return;
        }

        // Placement depends on whether the primary mod is active: the composite end phase at
        // priority 500, otherwise after translucent world geometry at priority 0.
        if (ModDetection.isPrimaryModActive()) {
            // End of frame
            scheduler.schedule(
                    RenderPhase.COMPOSITE_END,
                    renderCallback,
                    this,
                    COMPOSITE_PRIORITY
            );
        } else {
            // World rendering, after translucency
            scheduler.schedule(
                    RenderPhase.WORLD_AFTER_TRANSLUCENCY,
                    renderCallback,
                    this,
                    WORLD_PRIORITY
            );
        }
    }

    class RenderTask extends RenderPass<LightOverlayRenderer> {

        RenderTask() {
        }

        @Override
        public void render(RenderGraphView graph, LightOverlayRenderer cache) {

            // The builder is closed by try-with-resources right after renderInstances is attached
            // as the scene producer.
            try (RasterRenderPassBuilder pass = graph.addPass("Light Overlay")) {
                pass.setSceneProducer(cache::renderInstances);
            }
        }
    }

    /**
     * Called at the start of frame rendering to initialize and apply any pending resize.
     */
    public void beginFrame() {
        // GPU objects are created on the first frame rather than at injection; later calls return
        // at once.
        initialize();

        // Process any pending resize request before modifying buffers
        if (resizePending && requestedCapacity > capacity) {
            // Resizing replaces both buffers and meshes, so it must come before the clear below,
            // which then prepares the new buffers.
            resizeBuffers(requestedCapacity);
            resizePending = false;
        }

        if (billboardBuffer != null && flatBuffer != null) {
            // Clear instance buffers (keeps GPU memory allocated)
            billboardBuffer.clear();
            flatBuffer.clear();
            billboardCount = 0;
            flatCount = 0;

            // The drop warning is skipped when a resize request was already logged during the last
            // frame, so one overflow logs once rather than twice; both trackers then reset.
            if (droppedCount > 0 && !resizeLogged) {
                logger.warn("Dropped {} instances last frame due to buffer overflow", droppedCount);
            }
            droppedCount = 0;
            resizeLogged = false;
        } else {
            warnLogger.log("Buffers not initialized");
        }
    }

    private boolean resizeLogged = false;
    private int droppedCount = 0;

    public void addBillboard(float worldX, float worldY, float worldZ, int atlasIndex) {
        if (!initialized) {
            warnLogger.log("Renderer not initialized");
            return;
        }

        // A full buffer drops the instance instead of growing mid-frame. The request covers both
        // modes: with capacity 32768, a full billboard buffer and 100 flat instances ask for
        // 32869, which rounds up to 65536.
        if (billboardCount >= capacity) {
            // Track dropped instances
            droppedCount++;
            // Request resize (will be processed at beginFrame)
            requestResize(billboardCount + flatCount + 1);
            return;
        }

        putInstance(billboardBuffer, worldX, worldY, worldZ, atlasIndex);
        billboardCount++;
    }

    public void addFlat(float worldX, float worldY, float worldZ, int atlasIndex) {
        if (!initialized) {
            warnLogger.log("Renderer not initialized");
            return;
        }

        // Same overflow handling as addBillboard, measured against this mode's own count.
        if (flatCount >= capacity) {
            // Track dropped instances
            droppedCount++;
            // Request resize (will be processed at beginFrame)
            requestResize(billboardCount + flatCount + 1);
            return;
        }

        putInstance(flatBuffer, worldX, worldY, worldZ, atlasIndex);
        flatCount++;
    }

    /**
     * Requests a buffer resize. The actual resize happens at beginFrame().
     */
    private void requestResize(int minCapacity) {
        // While a request is pending, only a larger one replaces it, so the frame's largest demand
        // wins. The info line is logged at most once between beginFrame calls.
        if (!resizePending || minCapacity > requestedCapacity) {
            requestedCapacity = minCapacity;
            resizePending = true;
            if (!resizeLogged) {
                logger.info("Requesting buffer resize: {} -> {} instances", capacity, nextPowerOfTwo(minCapacity));
                resizeLogged = true;
            }
        }
    }

    private void putInstance(ByteBuffer buffer, float x, float y, float z, int atlasIndex) {
        // Extra guard beyond the count check; nothing is written, so the buffer never holds a
        // partial record.
        if (buffer.remaining() < BYTES_PER_INSTANCE) {
            warnLogger.log("Buffer overflow: insufficient space");
            return;
        }
        buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(atlasIndex);
    }

    private void resizeBuffers(int minCapacity) {
        // Round up to a power of two, capped at MAX_CAPACITY
        int newCapacity = Math.min(nextPowerOfTwo(minCapacity), MAX_CAPACITY);

        // No growth possible or needed
        if (newCapacity <= capacity) {
            // The warning fires only at the cap; a request no larger than the current capacity
            // returns silently.
            if (capacity >= MAX_CAPACITY) {
                logger.warn("Cannot resize: already at maximum capacity ({} instances)", MAX_CAPACITY);
            }
            return;
        }

        // The megabyte figure uses integer division; 65536 instances times 16 bytes prints 1.
        logger.info("Resizing buffers: {} -> {} instances ({}MB per buffer)",
                capacity, newCapacity, (newCapacity * BYTES_PER_INSTANCE) / (1024 * 1024));

        // Old contents are not copied; this runs only from beginFrame, just before the buffers are
        // cleared.
        capacity = newCapacity;

        // Allocate buffers for all instances
        billboardBuffer = BufferUtils.createByteBuffer(capacity * BYTES_PER_INSTANCE);
        billboardBuffer.order(ByteOrder.nativeOrder());

        flatBuffer = BufferUtils.createByteBuffer(capacity * BYTES_PER_INSTANCE);
        flatBuffer.order(ByteOrder.nativeOrder());

        // Meshes are sized by capacity when created, so both are closed and rebuilt at the new
        // size, and the dirty flag forces a fresh upload.
        if (billboardMesh != null) {
            billboardMesh.close();
        }
        if (flatMesh != null) {
            flatMesh.close();
        }
        createMeshes();

        buffersDirty = true;
    }

    /**
     * Rounds up to a power of two by copying the highest set bit of value - 1 into every lower
     * bit, then adding one. For 32869: 32868 becomes 65535, giving 65536. An exact power such as
     * 65536 returns itself, and 0 returns 0.
     */
    private static int nextPowerOfTwo(int value) {
        value--;
        value |= value >> 1;
        value |= value >> 2;
        value |= value >> 4;
        value |= value >> 8;
        value |= value >> 16;
        return value + 1;
    }

    /**
     * Must be called after adding a frame's instances; otherwise renderInstances skips the upload
     * and draws the new counts against previously uploaded data.
     */
    public void markBuffersDirty() {
        buffersDirty = true;
    }

    /**
     * Stored in three volatile fields and sent to both shaders on each draw.
     */
    public void setCameraPosition(float x, float y, float z) {
        this.cameraX = x;
        this.cameraY = y;
        this.cameraZ = z;
    }

    public LightOverlayAtlas getTextureAtlas() {
        return textureAtlas;
    }

    /**
     * renderInstances returns early when this is false, so an empty frame issues no upload or
     * draw.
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

    // Synchronized initialization to prevent double init
    private void initialize() {
        // Fast path without the lock; initialized is volatile and is set last, so a thread that
        // sees true also sees the pipelines, meshes and buffers created below.
        if (initialized) {
            return;
        }

        synchronized (initLock) {
            // Double-check after acquiring lock
            if (initialized) {
                return;
            }

        // The atlas must exist first because createShaderInstance reads its texture id.
        textureAtlas.initialize();

        // Create billboard pipeline and shader instance
        ShaderKey billboardKey = ShaderKey.create(null, shaderPath,
                Map.of("OVERLAY_MODE_BILLBOARD", "1"));
        // One shader file serves both modes; the define in each key selects billboard or flat
        // behavior, and each mode gets its own pipeline and uniform set.
        billboardPipeline = createPipeline(billboardKey);
        billboardShaderInstance = createShaderInstance(billboardKey);

        // Create flat pipeline and shader instance
        ShaderKey flatKey = ShaderKey.create(null, shaderPath,
                Map.of("OVERLAY_MODE_FLAT", "1"));
        flatPipeline = createPipeline(flatKey);
        flatShaderInstance = createShaderInstance(flatKey);

        createMeshes();

        // capacity keeps any grown value across close, so re-initialization allocates at that
        // size.
        billboardBuffer = BufferUtils.createByteBuffer(capacity * BYTES_PER_INSTANCE);
        billboardBuffer.order(ByteOrder.nativeOrder());

        flatBuffer = BufferUtils.createByteBuffer(capacity * BYTES_PER_INSTANCE);
        flatBuffer.order(ByteOrder.nativeOrder());

            initialized = true;
            logger.info("Initialized with {} max instances ({}KB per buffer)",
                    capacity, (capacity * BYTES_PER_INSTANCE) / 1024);
        }
    }

    private RenderPipeline3 createPipeline(ShaderKey key) {
        // Both modes share this state: faces are not culled, so quads show from either side, and
        // translucent blending is on.
        return new RenderPipeline3.RenderPipelineBuilder()
                .setShader(key)
                .setRasterizationOption(VertexFormats.ElementSlots.SLOT_3)
                .disableCull()
                .setDepthTest(false, CompareOp.LESS_OR_EQUAL)
                .enableTranslucentBlend()
                .build();
    }

    private ProgramUniforms createShaderInstance(ShaderKey key) {
        ShaderLayoutManager shaderManager = shaderManagerProvider.get();
        if (shaderManager == null) return null;

        var layout = shaderManager.getLayout(key);
        ProgramUniforms instance = new ProgramUniforms(layout);
        // Binds the atlas texture at creation; renderInstances sets it again before every draw.
        instance.setSamplerId(textureAtlas.getTextureId());

        // Uniform blocks are registered only when the layout declares them, so a variant that
        // omits one still builds.
        if (layout.getUniforms().containsKey("ModelViewMat")) {
            instance.setUniformBlock("ModelViewMat");
        }
        if (layout.getUniforms().containsKey("CameraPosition")) {
            instance.setUniformBlock("CameraPosition");
        }

        return instance;
    }

    private void createMeshes() {
        int glVersion = GlLimits.getGlVersion();
        // The existing comments read 30 as GL 3.0, the threshold above which corners need no
        // vertex buffer.
        boolean useGl30 = glVersion >= 30;

        // Unit quad indices (two triangles) - same for both modes
        ShortBuffer indexBuffer = BufferUtils.createShortBuffer(6);
        // Indices 0, 1, 2 and 0, 2, 3 split the four-corner quad into two triangles that share the
        // 0-2 diagonal.
        indexBuffer.put(new short[]{0, 1, 2, 0, 2, 3}).flip();

        // Instance layout (same for both modes)
        if (useGl30) {
            // GL 3.0+ - no vertex buffer for corners
            InstanceLayout instanceLayout = InstanceLayout.builder(0)
                    .addAttribute("InstancePosition", VertexElementType.FLOAT3)
                    .addAttribute("AtlasIndex", VertexElementType.FLOAT)
                    .withDivisor(1);

            // Create billboard mesh (no custom vertex layout)
            billboardMesh = MeshBuilder.create()
                    .id("LightOverlayBillboardMesh")
                    .setIndexShorts(indexBuffer)
                    .setPrimitiveType(PrimitiveType.TRIANGLES)
                    .setInstanceLayout(instanceLayout)
                    .setMaxInstances(capacity)
                    .buildInstanced();

            // Create flat mesh (same layout)
            indexBuffer.rewind();
            // The index buffer is rewound first, so the flat mesh reads all six indices from
            // position zero.
            flatMesh = MeshBuilder.create()
                    .id("LightOverlayFlatMesh")
                    .setIndexShorts(indexBuffer)
                    .setPrimitiveType(PrimitiveType.TRIANGLES)
                    .setInstanceLayout(instanceLayout)
                    .setMaxInstances(capacity)
                    .buildInstanced();
        } else {
            // GL 2.x - use vertex buffer for corners
            logger.info("Using OpenGL 2.x compatibility mode (vertex buffer for corners)");

            // Here attribute 0 holds the quad corner, so instance attributes start at location 1;
            // divisor 1 advances them once per instance rather than once per vertex.
            VertexLayout vertexLayout = VertexLayout.builderFromAttribIndex(0)
                    .addAttribute("VertexCorner", VertexElementType.FLOAT2)
                    .build();

            InstanceLayout instanceLayout = InstanceLayout.builder(1)
                    .addAttribute("InstancePosition", VertexElementType.FLOAT3)
                    .addAttribute("AtlasIndex", VertexElementType.FLOAT)
                    .withDivisor(1);

            // Corner vertices for unit quad
            ByteBuffer vertexBuffer = BufferUtils.createByteBuffer(4 * 8);
            // Four corners of two floats each, 32 bytes in native order: (0,0), (1,0), (1,1),
            // (0,1), matching the index order above.
            vertexBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer.putFloat(0f).putFloat(0f);
            vertexBuffer.putFloat(1f).putFloat(0f);
            vertexBuffer.putFloat(1f).putFloat(1f);
            vertexBuffer.putFloat(0f).putFloat(1f);
            vertexBuffer.flip();

            // Create billboard mesh
            billboardMesh = MeshBuilder.create()
                    .id("LightOverlayBillboardMesh")
                    .setVertexLayout(vertexLayout)
                    .setVertexData(vertexBuffer)
                    .setIndexShorts(indexBuffer)
                    .setPrimitiveType(PrimitiveType.TRIANGLES)
                    .setInstanceLayout(instanceLayout)
                    .setMaxInstances(capacity)
                    .buildInstanced();

            // Create flat mesh (same layout, same vertex buffer)
            indexBuffer.rewind();
            vertexBuffer.rewind();
            flatMesh = MeshBuilder.create()
                    .id("LightOverlayFlatMesh")
                    .setVertexLayout(vertexLayout)
                    .setVertexData(vertexBuffer)
                    .setIndexShorts(indexBuffer)
                    .setPrimitiveType(PrimitiveType.TRIANGLES)
                    .setInstanceLayout(instanceLayout)
                    .setMaxInstances(capacity)
                    .buildInstanced();
        }
    }

    /**
     * Runs when the scheduled pass draws. Each nonempty mode is uploaded at most once per dirty
     * flag, then gets its pipeline and uniforms set and draws its instance count.
     */
    private void renderInstances(DrawCommandEncoder commandEncoder) {
        if (!hasInstances()) {
            return;
        }

        if (!textureAtlas.isInitialized()) {
            return;
        }

        int textureId = textureAtlas.getTextureId();
        // A non-positive id is treated as invalid, and nothing is drawn this frame.
        if (textureId <= 0) {
            warnLogger.logFormat("Invalid texture ID: {}", textureId);
            return;
        }

        // Upload dirty buffers
        if (buffersDirty) {
            buffersDirty = false;

            if (billboardCount > 0) {
                // flip sets the limit to the bytes written and the position to zero, so exactly
                // count times 16 bytes are uploaded; the next beginFrame clear resets it.
                billboardBuffer.flip();
                billboardMesh.updateInstances(billboardBuffer, billboardCount);
            }
            if (flatCount > 0) {
                flatBuffer.flip();
                flatMesh.updateInstances(flatBuffer, flatCount);
            }
        }

        // Render billboard instances
        if (billboardCount > 0) {
            billboardShaderInstance.setSamplerId(textureId);
            billboardShaderInstance.setVector3f("CameraPosition", cameraX, cameraY, cameraZ);

            commandEncoder.setPipeline(billboardPipeline);
            commandEncoder.setProgramData(billboardShaderInstance);
            commandEncoder.drawInstancedMeshCount(billboardMesh, billboardCount);
        }

        // Render flat instances
        if (flatCount > 0) {
            flatShaderInstance.setSamplerId(textureId);
            flatShaderInstance.setVector3f("CameraPosition", cameraX, cameraY, cameraZ);

            commandEncoder.setPipeline(flatPipeline);
            commandEncoder.setProgramData(flatShaderInstance);
            commandEncoder.drawInstancedMeshCount(flatMesh, flatCount);
        }
    }

    @Override
    public void close() {
        // Releases the meshes and drops references; resetting initialized lets a later beginFrame
        // rebuild everything at the current capacity.
        eventBus.unregister(this);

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
        billboardShaderInstance = null;
        flatShaderInstance = null;
        billboardPipeline = null;
        flatPipeline = null;
        initialized = false;
    }
}
