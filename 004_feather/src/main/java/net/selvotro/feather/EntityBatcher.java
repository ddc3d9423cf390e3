/*
 * Feeds entities into a shared texture atlas and turns each into a ShapeKey for the scene. submit
 * acquires an atlas slot per entity id, writes the quad's values into the slot's entry, and emits
 * a shape carrying the GL texture id and UV rectangle. render later draws such keys through
 * BorderRenderer. An inner listener on the frame executor's command recorder forwards bind, start
 * and dispose to the batcher. close runs once: it unregisters that listener, closes the batcher
 * and resets EntityEntryRenderer.
 */
package net.selvotro.feather;

import net.minecraft.class_310;

public class EntityBatcher {

    private static final NamedPreconditions LOGGER = FeatherLoggers.assertThat("EntityBatcher");

    private final class_310 minecraft = class_310.method_1551();
    private final BorderRenderer renderer;
    final BatchRenderer batcher;
    private final FrameExecutor atlasHost;
    private final BatcherAtlasListener atlasListener;
    private boolean closed = false;

    public EntityBatcher(ShaderLayoutManager shaderLayoutManager, FrameExecutor frameExecutor) {
        this.renderer = new BorderRenderer(shaderLayoutManager);
        this.atlasHost = frameExecutor;

        // The batcher covers the render phases between GUI_START and GUI_END, leaving out
        // GUI_INVENTORY_PLAYER_PIP.
        this.batcher = BatchRenderer.builder()
                .withCapacity(2048)
                .withChunkSize(64)
                .withBufferCount(4)
                .withTimeoutMillis(250L)
                .withMaxEntries(64)
                .forPhases(RenderPhase.phasesWithinExcluding(RenderPhase.GUI_START, RenderPhase.GUI_END, RenderPhase.GUI_INVENTORY_PLAYER_PIP) )
                .build();

        this.atlasListener = new BatcherAtlasListener();
        // Registration ties the atlas to the frame executor's lifecycle; close removes the
        // listener through the same recorder.
        frameExecutor.getCommandRecorder().addListener(this.atlasListener);
    }

    /**
     * Returns the GL id for a GlRhiTexture. Any other texture type is logged and gives -1, which
     * submit treats as a reason to skip the quad.
     */
    private static int getTextureId(GlTexture texture) {
        if (texture instanceof GlRhiTexture textureImpl) {
            return textureImpl.getId();
        } else {
            String className = texture.getClass().getName();
            LOGGER.logFormat("Unexpected non-GL RhiTexture type: {}", className);
            return -1;
        }
    }

    public void submit(SceneSink sceneSink, EntityTextureQuad quad) {
        // Entities that are absent, fail method_5805 or pass method_31481 produce no shape.
        if (quad.entity == null || !quad.entity.method_5805() || quad.entity.method_31481()) {
            return;
        }

        int entityId = quad.entity.method_5628();
        AtlasHandle atlasHandle = this.batcher.acquire(entityId, quad.entity);
        // A handle that is not current yields nothing this frame. The entry, texture and id checks
        // below also return silently.
        if (!atlasHandle.isCurrent()) return;

        EntityEntry entry = (EntityEntry)atlasHandle.getEntry();
        if (entry == null) return;

        // The quad's texture width and height are stored unchanged as the entry's progress and
        // speed.
        entry.setProgress(quad.textureWidth);
        entry.setSpeed(quad.textureHeight);
        entry.setScale(quad.scale);

        GlTexture texture = atlasHandle.getTexture();
        if (texture == null) return;

        int textureId = getTextureId(texture);
        if (textureId < 0) return;

        sceneSink.submitShape(new ShapeKey(
                RenderLayer.ENTITY,
                quad.evaluator,
                quad.valueX, quad.valueY, quad.valueZ,
                textureId,
                atlasHandle.getU0(), atlasHandle.getV0(),
                atlasHandle.getU1(), atlasHandle.getV1(),
                quad.textureU, quad.textureV
        ));
    }

    public void render(DrawCommandEncoder commandEncoder, LinearBufferPool linearBufferPool, ShapeKey key) {
        this.renderer.render(commandEncoder, linearBufferPool, key);
    }

    public BatchRenderer getBatcher() {
        return this.batcher;
    }

    public void close() {
        // The flag makes repeated close calls no-ops, and it is set before any teardown starts.
        if (this.closed) {
            return;
        }

        this.closed = true;

        if (this.atlasListener != null) {
            this.atlasHost.getCommandRecorder().removeListener(this.atlasListener);
        }

        if (this.batcher != null) {
            this.batcher.close();
        }

        EntityEntryRenderer.reset();
    }

    class BatcherAtlasListener implements CacheHandler {

        @Override
        public String name() {
            return "EntityBatcherAtlas";
        }

        @Override
        public void update2() {}

        @Override
        public void bind(PassScheduler passScheduler, ResourceHandleFactory resourceHandleFactory) {
            EntityBatcher.this.batcher.bind(passScheduler, resourceHandleFactory);
        }

        @Override
        public void onStart() {
            EntityBatcher.this.batcher.onStart();
        }

        @Override
        public void onDispose() {
            EntityBatcher.this.batcher.onDispose();
        }

        @Override
        public void close() {
        }
    }
}
