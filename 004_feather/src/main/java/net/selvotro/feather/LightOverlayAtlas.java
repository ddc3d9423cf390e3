/*
 * Builds a 256x160 texture atlas once, off-screen, through a scheduled render request. Tiles 0–15
 * hold digit labels, tiles 16–31 hold filled squares for light levels 0–15, and a tinted cross
 * fills the start of row 4. Both kinds of tile are coloured from red to green by level. initialize
 * submits the request, and onTextureReady stores the resulting handle and GL texture id.
 * getDigitIndex and getLightIndex map a level to a tile index whose column is index % 8 and whose
 * row is index / 8. close releases the texture and resets the flags, so initialize can run again.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2960;

import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;

@Singleton
public class LightOverlayAtlas implements AutoCloseable {

    private static final Logger logger = DevLog.getLogger("LightOverlayAtlas");

    private static final int TILE_SIZE = 32;
    private static final int GRID_COLUMNS = 8;
    private static final int LABEL_SCALE_FACTOR = 5;
    /**
     * 8 columns of 32 px gives 256 px wide; the height below is 5 rows of 32 px, so 160 px.
     */
    private static final int ATLAS_WIDTH = GRID_COLUMNS * TILE_SIZE;
    private static final int ATLAS_HEIGHT = TILE_SIZE * LABEL_SCALE_FACTOR;
    private static final int DIGIT_ROW_OFFSET = 0;
    /**
     * Tile index 16, the start of row 2; light squares fill rows 2 and 3.
     */
    private static final int LIGHT_ROW_OFFSET = GRID_COLUMNS * 2;

    public static final int ICON_SIZE = 32;

    private static final Color LOW_LIGHT_COLOR      = new Color(0xFF, 0, 0);
    private static final Color HIGH_LIGHT_COLOR     = new Color(0, 0xFF, 0);
    private static final int LOW_LEVEL_THRESHOLD    = 7;
    private static final int MAX_LEVEL              = 15;

    private static final class_2960 CROSS_TEXTURE =
        IdentifierFactory.create("textures/block/cross.png");

    private ManagedResource<Texture> textureHandle;
    /**
     * Volatile because the completion callback writes these while other callers read them through
     * the getters.
     */
    private volatile int textureId = 0;
    private volatile boolean initialized = false;
    private volatile boolean initializing = false;

    @Inject
    public LightOverlayAtlas() {
    }

    public void initialize() {
        // Prevents a second submission while one is pending or after success; after a failure both
        // flags are false, so it can be retried.
        if (initialized || initializing) {
            return;
        }

        logger.info("Initializing light overlay atlas ({}x{})", ATLAS_WIDTH, ATLAS_HEIGHT);
        initializing = true;

        ScheduledRenderRequest.builder()
                .name("LightOverlayAtlas")
                .size(ATLAS_WIDTH, ATLAS_HEIGHT)
                .sampler(SamplerDescriptor.NEAREST_CLAMP_TO_EDGE)
                .clearColor(0, 0, 0, 0)
                .enableClear()
                .projection(new Matrix4f())
                .lifetime(Long.MAX_VALUE)
                .scene(this::buildAtlas)
                .onComplete(this::onTextureReady)
                .submit();
    }

    private void buildAtlas(SceneSink sink) {
        MatrixHolder transform = new MatrixHolder(new Matrix4f());

        float labelScale = 2.5f;
        // Label height of 9 units scaled by 2.5, so 22.5 px.
        float textHeight = 9f * labelScale;

        for (int i = 0; i <= MAX_LEVEL; i++) {
            // Digit tile position. Example: level 12 gives column 4, row 1, so x = 128 and y = 32.
            int col = i % GRID_COLUMNS;
            int row = i / GRID_COLUMNS;
            int x = col * TILE_SIZE;
            int y = (DIGIT_ROW_OFFSET + row) * TILE_SIZE;

            int color = getLightColor(i);

            RenderState2 renderState = new RenderState2.RenderStateBuilder()
                .setColor(new ColorModulator(color))
                .setShadow(true)
                .build();

            String text = String.valueOf(i);
            float textWidth = measureText(text) * labelScale;

            float centerX = x + TILE_SIZE / 2f;
            float centerY = y + TILE_SIZE / 2f;
            // The label matrix scales by 2.5, so the atlas coordinates are divided by it. For
            // level 12 the width is 30, the centre is (144, 48), textX = (144 − 15) / 2.5 = 51.6
            // and textY = (48 − 11.25 + 2) / 2.5 = 15.5.
            float textX = (centerX - textWidth / 2f) / labelScale;
            float textY = (centerY - textHeight / 2f + 2.0f) / labelScale;

            Matrix4f labelMatrix = new Matrix4f().scale(labelScale, labelScale, 1.0f);
            MatrixHolder labelTransform = new MatrixHolder(labelMatrix);

            sink.submitSceneData((SceneElement) new StyledLabel(
                HashedKey.SECONDARY,
                labelTransform,
                textX, textY,
                FormattedText.fromString(text),
                renderState
            ));
        }

        for (int i = 0; i <= MAX_LEVEL; i++) {
            int col = i % GRID_COLUMNS;
            // Row is 16 / 8 + level / 8, so 2 or 3. Example: level 12 gives row 3 at (128, 96),
            // drawn as a 28x28 square at (130, 98) after the 2 px inset.
            int row = LIGHT_ROW_OFFSET / GRID_COLUMNS + i / GRID_COLUMNS;
            int x = col * TILE_SIZE;
            int y = row * TILE_SIZE;

            int color = getLightColor(i);

            DrawStyle drawStyle = new DrawStyle.DrawStyleBuilder()
                    .setFill(new ColorModulator(color))
                    .setBorderWidth(0.0f)
                    .build();

            int inset = 2;
            sink.submitGeometry(new StyledElement(
                    RenderLayer.DEFAULT,
                    transform,
                    x + inset, y + inset,
                    0.0f,
                    TILE_SIZE - inset * 2, TILE_SIZE - inset * 2,
                    drawStyle
            ));
        }

        int crossX = 0;
        // Column 0 of row 4 (y = 128), the last tile row of the 160-px atlas.
        int crossY = 4 * TILE_SIZE;

        // Uses the low-light colour's RGB with alpha forced to fully opaque.
        int crossColor = 0xFF000000 | (LOW_LIGHT_COLOR.getRGB() & 0x00FFFFFF);
        DrawStyle drawStyle = new DrawStyle.DrawStyleBuilder()
                .setFill(TexturedRect2.fromIdentifierWithColor(CROSS_TEXTURE, crossColor))
                .setBorderWidth(0.0f)
                .build();

        sink.submitGeometry(new StyledElement(
                RenderLayer.DEFAULT,
                transform,
                crossX, crossY,
                0.0f,
                (float) TILE_SIZE, (float) TILE_SIZE,
                drawStyle
        ));
    }

    private void onTextureReady(ManagedResource<Texture> handle) {
        // A handle from an earlier build is closed before it is replaced, so only one texture is
        // kept.
        if (this.textureHandle != null) {
            this.textureHandle.close();
        }
        this.textureHandle = handle;
        Texture texture = handle.get();
        if (texture != null) {
            GlRhiTexture glTexture = Assertions.instanceOf(texture, GlRhiTexture.class, "rhiTexture");
            if (glTexture == null) {
                logger.error("Failed to cast texture to GlRhiTexture");
                // The handle is kept, but initialized stays false, so the atlas reports itself as
                // not ready.
                initializing = false;
                return;
            }

            textureId = glTexture.getId();
            initialized = true;

            logger.info("Light overlay atlas initialized, texture ID: {}", textureId);
        } else {
            logger.error("Failed to create light overlay atlas texture");
        }

        initializing = false;
    }

    private float measureText(String text) {
        // Fixed estimate of 6 units per character; "12" measures 12, which becomes 30 px at the
        // label scale.
        return text.length() * 6.0f;
    }

    private int getLightColor(int level) {
        // Levels 0–7 map to 0 (pure red), and 15 maps to 8 / 8 = 1 (pure green); level 11 gives
        // 0.5, halfway between. The result is packed as opaque ARGB.
        float remapped = Math.min(Math.max(level - LOW_LEVEL_THRESHOLD, 0) / 8f, 1f);
        Color c = ColorUtil.lerp(LOW_LIGHT_COLOR, HIGH_LIGHT_COLOR, remapped);

        return 0xFF000000 | (c.getRed() << 16) | (c.getGreen() << 8) | c.getBlue();
    }

    public int getDigitIndex(int level) {

        // Levels out of range fall back to the tile for level 0.
        if (level < 0 || level > MAX_LEVEL) {
            return DIGIT_ROW_OFFSET;
        }

        return DIGIT_ROW_OFFSET + level;
    }

    public int getLightIndex(int level) {
        // Levels out of range fall back to tile 16, the square for level 0.
        if (level < 0 || level > MAX_LEVEL) {
            return LIGHT_ROW_OFFSET;
        }

        return LIGHT_ROW_OFFSET + level;
    }

    public int getTileSize() {
        return TILE_SIZE;
    }

    public int getTextureId() {
        return textureId;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void close() {
        if (textureHandle != null) {
            textureHandle.close();
            textureHandle = null;
        }
        // Resets the id and both flags, so getTextureId returns 0 and initialize may rebuild.
        textureId = 0;
        initialized = false;
        initializing = false;
    }
}
