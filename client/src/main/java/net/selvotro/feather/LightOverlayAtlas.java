/*
 * Builds a 256x160 lookup texture for light-level overlays with a single offscreen render.
 * initialize() queues the request, with submitScene drawing the cells and onTextureReady taking
 * the result. The volatile initialized and loading flags stop repeat calls from queueing a second
 * render. Once ready, callers read the texture as a view or GL id and find cells through
 * getTopRowIndex and getBottomRowIndex. close() releases the texture and resets the flags.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.awt.Color;

import net.selvotro.feather.renderer.debug.renderdoc.RenderDocCaptureScope;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2960;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Matrix4f;

/**
 * GPU texture atlas for light level overlay rendering, rendered once on load.
 * <p>
 * Atlas dimensions: 256 wide x 160 tall (8 cells x 32px, 5 rows)
 * - Row 0 (y=0):   Numbers 0-7
 * - Row 1 (y=32):  Numbers 8-15
 * - Row 2 (y=64):  Colored cells 0-7
 * - Row 3 (y=96):  Colored cells 8-15
 * - Row 4 (y=128): Cross icon
 */
@Singleton
public class LightOverlayAtlas implements AutoCloseable {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("LightOverlayAtlas");

    private static final int CELL_SIZE = 32; // Size of each cell in pixels
    private static final int CELLS_PER_ROW = 8;
    private static final int LIGHT_LEVEL_SHIFT = 5;

    private static final int ATLAS_WIDTH = CELLS_PER_ROW * CELL_SIZE; // 256 pixels
    private static final int ATLAS_HEIGHT = 5 * CELL_SIZE; // 160 pixels (5 rows)

    private static final int ORIGIN = 0;

    /**
     * Cell index offset of the colored cells (rows 2 and 3 in atlas, 0-indexed)
     */
    private static final int ROW_OFFSET = 16;

    /**
     * Size of one atlas cell in pixels
     */
    public static final int TILE_SIZE = CELL_SIZE;

    private static final Color DANGER_COLOR = new Color(0xff0000);
    private static final Color SAFE_COLOR = new Color(0x00ff00);
    /**
     * Levels at or below MIN_LIGHT_LEVEL get the pure danger color and MAX_LIGHT_LEVEL gets the
     * pure safe color; levels in between blend linearly.
     */
    private static final int MIN_LIGHT_LEVEL = 7;
    private static final int MAX_LIGHT_LEVEL = 15;

    private static final class_2960 CROSS_TEXTURE = Identifiers.wishId("textures/block/cross.png");

    private ManagedResource<RhiTexture> atlasTexture;
    /**
     * Zero until the texture is ready, and also zero when the backend texture is not a
     * GlRhiTexture.
     */
    private volatile int glTextureId;
    /**
     * Written on completion and read without locking by getTextureView, which takes a local
     * snapshot before using it.
     */
    @Nullable
    private volatile RhiTexture rhiTexture;
    private volatile boolean initialized = false;
    private volatile boolean loading = false;

    private static final RenderDocCaptureScope CAPTURE_SCOPE = RenderDocCaptureScope.create("LightOverlayAtlas");

    @Inject
    public LightOverlayAtlas() {
        this.glTextureId = 0;
    }

    public void initialize() {
        // Skips scheduling while a render is pending or after one has succeeded.
        if (this.initialized || this.loading) {
            return;
        }

        LOGGER.info("Initializing light overlay atlas ({}x{})", ATLAS_WIDTH, ATLAS_HEIGHT);
        this.loading = true;

        // NEAREST_CLAMP sampling keeps glyph and square edges sharp, and the transparent clear
        // color leaves pixels outside drawn shapes at zero alpha.
        ScheduledRenderRequest.builder()
                .name("LightOverlayAtlas")
                .outputSize(ATLAS_WIDTH, ATLAS_HEIGHT)
                .samplerDescriptor(SamplerDesc.NEAREST_CLAMP).clearColor(0f, 0f, 0f, 0f)
                .projectionMatrix(new Matrix4f())
                .textureLifetime(Long.MAX_VALUE)
                .render(this::submitScene)
                .onComplete(this::onTextureReady)
                .schedule();
    }

    private void submitScene(final ISceneCollector collector) {
        final Transform transform = new Transform(new Matrix3x2f(), 0);

        // Draw light level numbers (rows 0-1)
        final float textScale = 2.5F;
        final float baseFontHeight = 9.0F;
        final float scaledFontHeight = baseFontHeight * textScale;

        // The cell for level n is column n % 8 and row n / 8, so level 12 lands in column 4, row
        // 1, at pixel (128, 32).
        for (int lightLevel = 0; lightLevel < 16; lightLevel++) {
            final int col = lightLevel % CELLS_PER_ROW;
            final int row = lightLevel / CELLS_PER_ROW;
            final int cellX = col * CELL_SIZE;
            final int cellY = row * CELL_SIZE;

            final int color = lightColor(lightLevel);

            // Configure text style
            final TextStyle2 style = new TextStyle2.Builder()
                    .textBrush(new SolidColor(color))
                    .shadow(true)
                    .build();

            final String text = String.valueOf(lightLevel);
            final float baseTextWidth = measureTextWidth(text);
            final float scaledTextWidth = baseTextWidth * textScale;

            // Center the text in the cell (pixel coords at scale 1.0)
            final float centerX = cellX + CELL_SIZE / 2.0f;
            final float centerY = cellY + CELL_SIZE / 2.0f;
            // Positions are divided by textScale because the scaled transform multiplies them
            // back. For "12": width 12, scaled 30, centerX 144, so textX = (144 - 15) / 2.5 =
            // 51.6; centerY 48 gives textY = (48 - 11.25 + 2) / 2.5 = 15.5.
            final float textX = (centerX - scaledTextWidth / 2.0f) / textScale;
            // Shift down by 2px
            final float textY = (centerY - scaledFontHeight / 2.0f + 2.0f) / textScale;

            // Create a scaled transform matrix to render text at textScale
            final Matrix3x2f scaledMatrix = new Matrix3x2f().scale(textScale);
            final Transform scaledTransform = new Transform(scaledMatrix, 0);

            final TextElement2 textData = new TextElement2(RenderStateKey.NO_DEPTH, scaledTransform, textX, textY, TextSequence.of(text), style);
            collector.submit(textData);
        }

        // Draw colored cells for each light level (rows 2-3)
        for (int lightLevel = 0; lightLevel < 16; lightLevel++) {
            final int col = lightLevel % CELLS_PER_ROW;
            // Uses the same column mapping shifted down two rows, so level 9 lands at column 1,
            // row 3, pixel (32, 96).
            final int row = 2 + (lightLevel / CELLS_PER_ROW); // Rows 2-3
            final int cellX = col * CELL_SIZE;
            final int cellY = row * CELL_SIZE;

            final int color = lightColor(lightLevel);

            final BoxStyle solidStyle = new BoxStyle.BoxStyleBuilder()
                    .setBackground(new SolidColor(color))
                    .setCornerRadius(0)
                    .build();

            // A 2px inset on each side leaves a 28x28 square centered in its 32px cell, drawn from
            // (34, 98) for level 9.
            final int padding = 2;
            final BackgroundRenderCommand rectData = new BackgroundRenderCommand(RenderState.OPAQUE_NO_BLEND, transform,
                    cellX + padding, cellY + padding,
                    0,
                    CELL_SIZE - padding * 2, CELL_SIZE - padding * 2,
                    solidStyle);
            collector.submit(rectData);
        }

        final int crossCellX = 0;
        final int crossCellY = 4 * CELL_SIZE; // Row 4

        // Forces full alpha onto the danger color's RGB before it tints the cross texture.
        final int dangerColor = 0xFF000000 | (DANGER_COLOR.getRGB() & 0x00FFFFFF);

        final BoxStyle crossStyle = new BoxStyle.BoxStyleBuilder()
                .setBackground(TextureView.fromTextureTinted(CROSS_TEXTURE, dangerColor))
                .setCornerRadius(0)
                .build();

        final BackgroundRenderCommand crossData = new BackgroundRenderCommand(RenderState.OPAQUE_NO_BLEND, transform,
                crossCellX, crossCellY,
                0, CELL_SIZE, CELL_SIZE,
                crossStyle);
        collector.submit(crossData);
    }

    private void onTextureReady(final ManagedResource<RhiTexture> texture) {
        // Closes any previous managed texture before replacing it so that texture is not left
        // open.
        if (this.atlasTexture != null) {
            this.atlasTexture.close();
        }
        this.atlasTexture = texture;
        final RhiTexture rhiTextureResult = texture.get();
        if (rhiTextureResult != null) {
            this.rhiTexture = rhiTextureResult;
            this.glTextureId = rhiTextureResult instanceof GlRhiTexture ? ((GlRhiTexture) rhiTextureResult).getGlId() : 0;
            this.initialized = true;
            LOGGER.info("Light overlay atlas initialized");
        } else {
            LOGGER.error("Failed to create light overlay atlas texture");
        }
        // Cleared on success and failure alike, so after a failed render a later initialize() call
        // schedules a retry.
        this.loading = false;
    }

    @Nullable
    public TextureView2 getTextureView() {
        // Reads the volatile field once so the validity check and the returned handle refer to the
        // same texture; returns null while that texture reports invalid.
        final RhiTexture snapshot = this.rhiTexture;
        return snapshot != null && snapshot.isValid() ? snapshot.getHandle() : null;
    }

    private float measureTextWidth(final String text) {
        // Fixed estimate of 6 units per character rather than real font metrics, so "12" measures
        // 12 before scaling.
        return text.length() * 6.0f;
    }

    /**
     * Worked values: levels 0 through 7 give progress 0 and pure red; level 11 gives (11 - 7) / 8
     * = 0.5, an even blend; level 15 gives 1 and pure green. The result is packed as opaque ARGB.
     */
    private int lightColor(final int lightLevel) {
        final int modLightLevel = Math.max(lightLevel - MIN_LIGHT_LEVEL, 0);
        final float progress = Math.min(modLightLevel / (float) (MAX_LIGHT_LEVEL - MIN_LIGHT_LEVEL), 1.0F);
        final Color mixed = ColorUtil.blendColors(DANGER_COLOR, SAFE_COLOR, progress);
        return 0xFF000000 | (mixed.getRed() << 16) | (mixed.getGreen() << 8) | mixed.getBlue();
    }

    /**
     * Returns the atlas cell index of a level's number, falling back to level 0's cell for levels
     * outside 0 to 15.
     */
    public int getTopRowIndex(final int lightLevel) {
        if (lightLevel >= 0 && lightLevel <= 15) {
            return ORIGIN + lightLevel;
        }
        return ORIGIN;
    }

    /**
     * The colored-square cell index is 16 plus the level, for example 25 for level 9, which is
     * column 25 % 8 = 1 and row 25 / 8 = 3. Out-of-range levels fall back to 16.
     */
    public int getBottomRowIndex(final int lightLevel) {
        if (lightLevel >= 0 && lightLevel <= 15) {
            return ROW_OFFSET + lightLevel;
        }
        return ROW_OFFSET;
    }

    public int getCellSize() {
        return CELL_SIZE;
    }

    public int getGlTextureId() {
        return this.glTextureId;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    @Override
    public void close() {
        if (this.atlasTexture != null) {
            this.atlasTexture.close();
            this.atlasTexture = null;
        }
        this.glTextureId = 0;
        this.initialized = false;
        this.loading = false;
    }
}
