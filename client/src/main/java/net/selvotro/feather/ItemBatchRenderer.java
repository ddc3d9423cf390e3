/*
 * Draws GUI item icons from a shared texture atlas and queues their overlays as scene geometry.
 * The constructor builds the atlas with this class's buildItemEntry as analyzer and stackCache as
 * the tile renderer, then registers an inner listener with the executor's pass registry. Around
 * each frame, that listener begins and ends an atlas pass. submitItem requests a tile per stack
 * and emits a 16x16 quad, plus a durability bar and count text on top. draw and drawRange hand the
 * quads to the batcher.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.util.List;

import net.minecraft.class_11540;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_811;

public class ItemBatchRenderer {
    private final class_310 client;
    /**
     * These two counters are static, so every instance adds to the same totals.
     */
    private static final FeatherAssert LOGGER = Assertions.forName("ItemBatcher");
    private final ItemRenderer2 batcher;
    final ItemAtlas2 atlas;
    private final ItemAtlasRenderer<ItemEntry> stackCache;
    private final FrameExecutor executor;
    private final ItemAtlasListener atlasListener;

    private static final int ATLAS_PADDING = 16;
    private static final int ATLAS_BORDER = 4;
    private static final int ATLAS_TILE_PADDING = 16;
    private static final int ATLAS_TILE_SIZE = 64;
    private static final int ATLAS_SPACING = 2;
    private static final float BASE_Z_OFFSET = 300f;

    /**
     * Count text sits 0.1 above the bar's z offset of 300, so it draws over the durability bar
     * layers.
     */
    private static final float TEXT_Z_OFFSET = BASE_Z_OFFSET + 0.1f;

    private static long readyCount = 0;
    private static long missCount = 0;

    /**
     * Gives the same depth drawStackCount uses for count text: the item z plus 300.1.
     */
    public static float depthOf(ItemStackRenderData data) {
        return data.z + TEXT_Z_OFFSET;
    }

    public static long getReadyCount() {
        return readyCount;
    }

    public static long getMissCount() {
        return missCount;
    }

    public ItemBatchRenderer(LayoutManager layoutManager, FrameExecutor executor) {
        this.client = class_310.method_1551();
        this.batcher = new ItemRenderer2(layoutManager);
        this.stackCache = new ItemAtlasRenderer<>(this.client);
        this.executor = executor;

        // The scale value is rounded up and kept at least 1. For example, 2.5 becomes 3 and 0.5
        // becomes 1.
        int guiScale = Math.max(1, (int) Math.ceil(client.method_22683().method_4495()));

        // Pages start at 2048, grow by doubling and are capped at 8. The packer below uses the
        // same 2048 square and 64 tile size.
        var config = RdgAtlasConfig.builder()
                .initialPageSize(2048)
                .baseSlotSize(64)
                .basePadding(ATLAS_SPACING)
                .maxPages(8)
                .doublingPageSizes()
                .build();

        this.atlas = ItemAtlas2.createBuilder("ItemAtlas")
                .setConfig(config)
                .setStrategy(AtlasPackers.sizedGrid(
                        2048, 2048,
                        ATLAS_PADDING,
                        ATLAS_TILE_SIZE,
                        ATLAS_SPACING
                ))
                .setPolicy(new TtlEvictionPolicy<>(2 * 60 * 1000, false))
                .setPhases(RenderPhase.phasesWithinExcluding(RenderPhase.GUI_START, RenderPhase.GUI_END, RenderPhase.GUI_INVENTORY_PLAYER_PIP))
                .setRenderer(this.stackCache::render)
                .setAnalyzer(this::buildItemEntry)
                .setSize(ATLAS_TILE_PADDING)
                .setScale(guiScale)
                .build();

        this.atlasListener = new ItemAtlasListener();
        executor.getPassRegistry().register(atlasListener);
    }

    /**
     * Serves as the atlas analyzer. Null or method_7960 stacks give EMPTY. Otherwise it fills a
     * fresh class_11540 from the stack and gives EMPTY if method_65606 reports true. If not, the
     * key is built from method_72239 together with method_70948.
     */
    public RenderTypes.Analysis buildItemEntry(class_1799 itemStack) {
        if (itemStack == null || itemStack.method_7960()) {
            return RenderTypes.Analysis.EMPTY;
        }
        class_11540 state = new class_11540();
        this.client.method_65386().method_65598(state, itemStack, class_811.field_4317, this.client.field_1687, this.client.field_1724, 0);
        if (state.method_65606()) {
            return RenderTypes.Analysis.EMPTY;
        }

        return new RenderTypes.Analysis(
                new ModelIdentityKey(state.method_72239()),
                state.method_70948()
        );
    }

    /**
     * Submits the item's atlas quad, followed by its durability bar and stack count overlays
     * when requested.
     *
     * @param scene    The scene collector
     * @param itemData The item to draw and its placement
     */
    public void submitItem(ISceneCollector scene, ItemStackRenderData itemData) {
        if (itemData.itemStack == null || itemData.itemStack.method_7960()) {
            return;
        }

        var handle = this.atlas.requestIcon(itemData.itemStack);

        // An invalid handle counts as a miss and draws nothing, including the overlays.
        if (!handle.isValid()) {
            missCount++;
            return;
        }

        // Animated handles add to readyCount. Non-animated handles that are not ready add to
        // missCount but still go on to draw. Ready non-animated handles change neither counter.
        if (handle.isAnimated()) {
            readyCount++;
        } else if (!handle.isReady()) {
            missCount++;
        }

        RhiTexture atlasTexture = handle.getTexture();
        // Without a usable atlas texture the method returns early, so the durability bar and count
        // are skipped too.
        if (atlasTexture == null || !atlasTexture.isValid()) {
            return;
        }

        var quad = new AtlasQuadGeometry(
                RenderState.OPAQUE_BLEND,
                itemData.transform,
                itemData.x,
                itemData.y,
                itemData.z,
                atlasTexture.getHandle(),
                handle.getU0(), handle.getV0(),
                handle.getU1(), handle.getV1(),
                16.0f, 16.0f
        );

        scene.submitGeometry(quad);


        // Overlays are submitted after the quad, and the count comes after the bar. The count is
        // only drawn for stacks larger than 1.
        if (itemData.showDamageBar && itemData.itemStack.method_7986()) {
            drawDurabilityBar(scene, itemData);
        }

        if (itemData.showCount && itemData.itemStack.method_7947() > 1) {
            drawStackCount(scene, itemData);
        }
    }

    private void drawDurabilityBar(ISceneCollector scene, ItemStackRenderData itemData) {
        int durability = itemData.itemStack.method_7919();
        int maxDurability = itemData.itemStack.method_7936();
        // Worked example with durability 25 of 100: width = round(13 - 3.25) = 10 and color =
        // round(191.25) = 191. fullColor is then 64 << 16 | 191 << 8. The subtraction binds
        // tighter than the shift.
        int width = (int) Math.round(13 - durability * 13d / maxDurability);
        int color = (int) Math.round(255 - durability * 255d / maxDurability);
        int fullColor = 255 - color << 16 | color << 8;
        // The incomplete colour's high byte is a quarter of (255 - color), 64 / 4 = 16 in the
        // example, ORed with 16128.
        int incompleteColor = (255 - color) / 4 << 16 | 16128;
        int opaqueFullColor = 0xFF000000 | fullColor;
        int opaqueIncompleteColor = 0xFF000000 | incompleteColor;

        float barZ = itemData.z + BASE_Z_OFFSET;
        float barX = itemData.x + 2;
        float barY = itemData.y + 13;

        // Three layers are stacked at z, z + 0.01 and z + 0.02: a black 13x2 back, a 12x1 track,
        // then the fill. The fill is skipped when width rounds to 0.
        scene.submitGeometry(new ColorRectangle(
                RenderState.OPAQUE_BLEND,
                itemData.transform,
                barX, barY, barZ,
                13f, 2f,
                new SolidColor(0xFF000000)
        ));


        scene.submitGeometry(new ColorRectangle(
                RenderState.OPAQUE_BLEND,
                itemData.transform,
                barX, barY, barZ + 0.01f,
                12f, 1f,
                new SolidColor(opaqueIncompleteColor)
        ));


        if (width > 0) {
            scene.submitGeometry(new ColorRectangle(
                    RenderState.OPAQUE_BLEND,
                    itemData.transform,
                    barX, barY, barZ + 0.02f,
                    width, 1f,
                    new SolidColor(opaqueFullColor)
            ));
        }
    }

    private void drawStackCount(ISceneCollector scene, ItemStackRenderData itemData) {
        String countStr = String.valueOf(itemData.itemStack.method_7947());
        var text = TextSequence.of(countStr);

        float textZ = itemData.z + TEXT_Z_OFFSET;
        // Shifts the text left one unit per code point. For example, "64" starts at x + 15 and "5"
        // starts at x + 16.
        float textX = itemData.x + 17 - text.getCodePointCount();
        float textY = itemData.y + 9;

        scene.submitGeometry(new TextElement2(
                RenderStateKey.NO_DEPTH,
                itemData.transform,
                textX, textY, textZ,
                text,
                Brushes.fromColorAntialiased(0xFFFFFFFF)
        ));
    }

    public void draw(RenderBackend commandList, LinearBufferPool dynamicBufferPool, AtlasQuadGeometry element) {
        batcher.renderItem(commandList, dynamicBufferPool, element);
    }

    public void drawRange(RenderBackend commandList, LinearBufferPool dynamicBufferPool, List<IGeometryData> elements, int start, int count) {
        batcher.renderItems(commandList, dynamicBufferPool, elements, start, count);
    }

    public ItemAtlas2 getAtlas() {
        return atlas;
    }

    /**
     * Unregisters the listener before closing the atlas, so no further frame callbacks reach a
     * closed atlas.
     */
    public void close() {
        if (this.atlasListener != null) {
            this.executor.getPassRegistry().unregister(this.atlasListener);
        }
        if (this.atlas != null) {
            this.atlas.close();
        }
        this.stackCache.close();
    }

    /**
     * Registered with the executor's pass registry. It forwards state binding to the atlas and
     * brackets each frame with beginPass before the frame and endPass after it.
     */
    class ItemAtlasListener implements RenderFeature {

        @Override
        public String getName() {
            return "ItemBatcherAtlas";
        }

        @Override
        public void initialize() {}

        @Override
        public void bind(RenderQueue2 renderQueue, ResourceLoader resourcePool) {
            ItemBatchRenderer.this.atlas.bindState(renderQueue, resourcePool);
        }

        @Override
        public void onBeforeFrame() {
            ItemBatchRenderer.this.atlas.beginPass();
        }

        @Override
        public void onAfterFrame() {
            ItemBatchRenderer.this.atlas.endPass();
        }

        @Override
        public void close() {

        }
    }

}
