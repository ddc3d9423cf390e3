/*
 * Draws inventory item icons from a shared texture atlas. The constructor builds an AtlasResult
 * for the current GUI scale and registers a listener with the frame executor's command recorder,
 * so the atlas is bound, prepared and released with that lifecycle. render looks up each stack's
 * atlas region, queues a textured quad and adds an optional durability bar and count label. submit
 * later draws the queued quad data through ItemBackgroundRenderer, and close unregisters the
 * listener and frees the atlas.
 */
package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_11540;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_811;

/**
 * Batched renderer for inventory item icons using texture atlas.
 */
public class ItemBatcher {

    private static final NamedPreconditions LOGGER = Assertions.assertThat("ItemBatcher");

    /**
     * Used as the packer's and the atlas's tile edge; ICON_SIZE is the edge of the drawn quad.
     * Both are 16.
     */
    private static final int ATLAS_TILE_SIZE = 16;
    private static final int BORDER_SIZE = 4;
    private static final int ICON_SIZE = 16;
    private static final int MAX_TILE_COUNT = 64;

    private final ItemBackgroundRenderer renderer;
    private final class_310 minecraft = class_310.method_1551();

    /** Listener registered with the command recorder for the atlas lifecycle. */
    private final ItemBatcherAtlasListener atlasListener;

    /** Executor the atlas listener is registered with. */
    private final FrameExecutor context;

    private static final int MIP_LEVELS = 2;

    final AtlasResult atlas;

    public ItemBatcher(LayoutManager layoutManager, FrameExecutor frameExecutor) {
        this.renderer = new ItemBackgroundRenderer(layoutManager);
        this.context = frameExecutor;

        // Rounds the scale up and keeps it at least 1, so 2.5 becomes 3 and 0 becomes 1.
        int guiScale = Math.max(1, (int) Math.ceil(minecraft.method_22683().method_4495()));
        // The layout and the grid packer agree on a 2048x2048 atlas with 64 entries and padding 2;
        // the packer cuts it into 16-pixel tiles.
        AtlasConfig atlasLayout = AtlasConfig.builder()
                .size(2048)
                .maxEntries(MAX_TILE_COUNT)
                .padding(2)
                .alignment(8)
                .mipmapped(true)
                .build();

        // setScreens limits the atlas to render phases from GUI_START to GUI_END, leaving out
        // GUI_INVENTORY_PLAYER_PIP.
        ItemAtlasBuilder builder = AtlasResult.builder("ItemAtlas")
                .setLayout(atlasLayout)
                .setPacker(PackerFactory.createSimpleGridWithPadding(
                        2048, 2048,
                        ATLAS_TILE_SIZE, MAX_TILE_COUNT, 2))
                .setCache(CacheFactory.sizeLimited(120000L))
                .setScreens(RenderPhase.phasesWithinExcluding(
                        RenderPhase.GUI_START,
                        RenderPhase.GUI_END,
                        RenderPhase.GUI_INVENTORY_PLAYER_PIP));


        ItemEntryRenderer entryRenderer = new ItemEntryRenderer<>(minecraft);

        this.atlas = builder
                .setEntryRenderer((cfg, sprite, maxSize) -> entryRenderer.render(cfg, sprite, maxSize))
                .setItemAnalyzer(this::analyzeItem)
                .setTileSize(ATLAS_TILE_SIZE)
                .setScale(guiScale)
                .build();


        // Registered only after atlas is assigned, because every non-empty listener callback uses
        // atlas.
        this.atlasListener = new ItemBatcherAtlasListener();
        frameExecutor.getCommandRecorder().register(atlasListener);
    }

    /**
     * Fills a fresh class_11540 from the stack through method_65598. If method_65606 is true the
     * result is EMPTY; otherwise it pairs a ModelIdentityKey over method_72239 with method_70948.
     */
    private AtlasEntries.AnalysisResult analyzeItem(class_1799 stack) {
        class_11540 state = new class_11540();
        this.minecraft.method_65386().method_65598(state, stack, class_811.field_4317, this.minecraft.field_1687,
                this.minecraft.field_1724, 0);
        if (state.method_65606()) {
            return AtlasEntries.AnalysisResult.EMPTY;
        } else {
            return new AtlasEntries.AnalysisResult(new ModelIdentityKey((List) state.method_72239()), state.method_70948());
        }
    }

    /**
     * Only a GlRhiTexture yields an id here. Any other type is logged and mapped to 0, which
     * render treats as a reason to skip the item.
     */
    private static int getTextureId(Texture texture) {
        if (texture instanceof GlRhiTexture glTexture) {
            return glTexture.getId();
        }
        LOGGER.logFormat("Unexpected non-GL RhiTexture type: {}", texture.getClass().getName());
        return 0;
    }

    /**
     * Adds an ItemRenderElement directly to the item atlas batch for rendering.
     *
     * @param sink    the sink receiving the scene data
     * @param element the item element to render
     */
    public void render(SceneSink sink, ItemRenderElement element) {
        // Each failed check returns without submitting anything. So a missing stack, invalid
        // handle, null texture or non-positive id draws no icon, bar or label.
        class_1799 stack = element.stack;
        if (stack == null || stack.method_7960()) {
            return;
        }

        RdgItemHandle itemHandle = atlas.getItem(stack);
        if (!itemHandle.isValid()) {
            return;
        }

        Texture atlasTexture = itemHandle.getTexture();
        if (atlasTexture == null) {
            return;
        }

        int textureId = getTextureId(atlasTexture);
        if (textureId <= 0) {
            return;
        }

        // Queues a 16x16 quad on the ITEM layer at the element's offsets. It samples the handle's
        // texture from (U1,V1) to (U2,V2).
        HashedKeyEntry data = new HashedKeyEntry(
                RenderLayer.ITEM,
                element.transform,
                element.offsetX,
                element.offsetY,
                element.offsetZ,
                textureId,
                itemHandle.getU1(),
                itemHandle.getV1(),
                itemHandle.getU2(),
                itemHandle.getV2(),
                ICON_SIZE, ICON_SIZE
        );
        sink.submitSceneData(data);


        // The bar needs element.mirrored and method_7986; the label needs element.lit and a
        // method_7947 value above 1.
        if (element.mirrored && stack.method_7986()) {
            renderDamageBar(sink, element);
        }
        if (element.lit && stack.method_7947() > 1) {
            renderCountLabel(sink, element);
        }
    }

    private void renderDamageBar(SceneSink sink, ItemRenderElement element) {
        int damage = element.stack.method_7919();
        int maxDamage = element.stack.method_7936();
        // With damage 50 of 100, barWidth is round(6.5) = 7 and g is round(127.5) = 128. The shift
        // binds after the subtraction, so fillColor gets red 127, green 128 and opaque alpha.
        int barWidth = (int) Math.round(13.0 - damage * 13.0 / maxDamage);
        int g = (int) Math.round(255.0 - damage * 255.0 / maxDamage);
        int fillColor = 255 - g << 16 | g << 8 | 0xFF000000;
        // The background's red is a quarter of the fill's red; for example, 127 / 4 gives 31.
        int bgColor = (255 - g) / 4 << 16 | 16128 | 0xFF000000;

        float basePx = element.offsetX + 2.0F;
        float basePy = element.offsetY + 13.0F;
        // The three rects sit at baseZ, +0.01 and +0.02, so outline, background and fill each get
        // a distinct depth.
        float baseZ = element.offsetZ + 300f;
        // Black outline
        sink.submitGeometry(new ColorRectGeometry(RenderLayer.ITEM, element.transform,
                basePx, basePy, baseZ, 13.0F, 2.0F, new ColorModulator(0xFF000000)));
        sink.submitGeometry(new ColorRectGeometry(RenderLayer.ITEM, element.transform,
                basePx, basePy, baseZ + 0.01f, 12.0F, 1.0F, new ColorModulator(bgColor)));
        if (barWidth > 0) {
            sink.submitGeometry(new ColorRectGeometry(RenderLayer.ITEM, element.transform,
                    basePx, basePy, baseZ + 0.02f, barWidth, 1.0f, new ColorModulator(fillColor)));
        }
    }

    private void renderCountLabel(SceneSink sink, ItemRenderElement element) {
        FormattedText text = FormattedText.fromString(String.valueOf(element.stack.method_7947()));
        // Subtracting the text width puts the label's right edge at offsetX + 17. Its z of 300.1
        // lies beyond the bar's 300.02.
        float z = element.offsetZ + 300.1F;
        sink.submitGeometry(new StyledLabel(
                HashedKey.SECONDARY, element.transform, element.offsetX + 17.0F - text.getWidth(), element.offsetY + 9.0F, z, text,
                IconFactory.solidWithShadow(-1)));
    }

    public void submit(DrawCommandEncoder commandEncoder, LinearBufferPool linearBufferPool, HashedKeyEntry data) {
        renderer.render(commandEncoder, linearBufferPool, data);
    }

    public AtlasResult getAtlas() {
        return atlas;
    }

    /**
     * Unregisters the listener before closing the atlas, so the recorder stops calling callbacks
     * that use it.
     */
    public void close() {
        if (atlasListener != null) {
            context.getCommandRecorder().unregister(atlasListener);
        }
        if (atlas != null) {
            atlas.close();
        }
    }

    /**
     * Listener for the atlas lifecycle.
     */
    class ItemBatcherAtlasListener implements CacheHandler {

        @Override
        public String name() {
            return "ItemBatcherAtlas";
        }

        @Override
        public void update2() {
        }

        /**
         * bind, onStart and onDispose forward to the atlas's bind, prepare and release; update2
         * and close do nothing.
         */
        @Override
        public void bind(PassScheduler passScheduler, ResourceHandleFactory resourceHandleFactory) {
             atlas.bind(passScheduler, resourceHandleFactory);
        }

        @Override
        public void onStart() {
            // Prepare atlas for rendering
            atlas.prepare();
        }

        @Override
        public void onDispose() {
            atlas.release();
        }

        @Override
        public void close() {
        }
    }
}
