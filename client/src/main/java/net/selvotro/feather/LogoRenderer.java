package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import lombok.AllArgsConstructor;
import lombok.Value;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_287;
import net.minecraft.class_408;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The wordmark fields are mutable and unsynchronized, so renderLogo and its helpers must stay on
 * one thread. Only the static recolourWordmark runs async, and it touches none of them.
 */
@Singleton
public class LogoRenderer {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("LogoRenderer");
    private static final int INVENTORY_WIDTH = 176;
    private static final int INVENTORY_HEIGHT = 166;
    private static final int BASE_OFFSET = 0;
    private static final int LOGO_HEIGHT = 19;
    private static final float SCALE_FACTOR = 2.25f;
    private static final int PADDING = 5;
    private final Provider<CoreModule> coreProvider;
    @NotNull
    private final PlayerLookup playerRankCache;
    @NotNull
    private final ServerDetector serverInfoHandler;

    private final PhaseSceneQueue sceneStorage;

    private final MinecraftGuiRenderManager minecraftUiRenderManager;

    /*
     * Recoloured wordmark state, used only when a theme fill is active outside the MCPvP edition. The pixels are recoloured off-thread and handed back,
     * and the GPU upload happens on the render thread once they are asked for.
     */
    private static final String WORDMARK_TEXTURE_PATH = "/assets/feather/textures/gui/dawn_client_logo.png";
    private static final String WORDMARK_TEXTURE_ID = "dawn_theme_wordmark";

    /* Reference colour passed to the contrast adjustment of the theme fill. */
    private static final int ACCENT_COLOR = 0xFF101010;

    /* The theme fill the current wordmark was staged from, or null when nothing has been staged. */
    @Nullable
    private ResolvedTheme.Fill currentThemeFill;
    /* The wordmark staging handed off-thread, handed back once the image is read and recoloured. */
    @Nullable
    private CompletableFuture<WordmarkPixels> pendingBake;
    /* The GPU wordmark uploaded for the staged theme. */
    @Nullable
    private RhiTexture wordmarkTexture;
    @Nullable
    private ManagedTexture wordmarkGpuTexture;
    @Nullable
    private BoxStyle wordmarkStyle;
    /* Latched after a staging failure so a broken theme cannot retry the same failing stage every frame. */
    private boolean bakeFailed;

    @Inject
    LogoRenderer(@NotNull PlayerLookup playerRankCache,
                 @NotNull ServerDetector serverInfoHandler,
                 Provider<CoreModule> coreProvider, MinecraftGuiRenderManager minecraftUiRenderManager, PhaseSceneQueue sceneStorage

    ) {
        this.playerRankCache = playerRankCache;
        this.serverInfoHandler = serverInfoHandler;
        this.sceneStorage = sceneStorage;
        this.minecraftUiRenderManager = minecraftUiRenderManager;
        this.coreProvider = coreProvider;
    }

    public void registerScreenRenderer() {
        ScreenRenderListener.beforeOverlay.add((screen, matrices) -> {
            // Skips screens that aren't FeatherScreenCheck, non-Minecraft screens and class_408
            // screens.
            if (!(screen instanceof FeatherScreenCheck)) {
                return;
            }
            if (!((FeatherScreenCheck) screen).isMinecraftScreen()) {
                return;
            }
            boolean isChat = screen instanceof class_408;
            if (isChat) {
                return;
            }
            int x = screen.field_22789;
            int y = screen.field_22790;

            CoreModule.CoreSettings.IconPlacement placement = this.coreProvider.get().getSettings().featherIconPlacement;
            // When method_25421() is true, any placement other than BOTTOM_RIGHT is forced to
            // BOTTOM_RIGHT.
            if (placement != CoreModule.CoreSettings.IconPlacement.BOTTOM_RIGHT && screen.method_25421()) {
                placement = CoreModule.CoreSettings.IconPlacement.BOTTOM_RIGHT;
            }

            if (placement == CoreModule.CoreSettings.IconPlacement.ABOVE_INVENTORY) {
                // Integer maths. For example, y 240 gives 120 - 83 - 0 = 37, and x is halved.
                y = (y / 2) - INVENTORY_HEIGHT / 2 - BASE_OFFSET;
                x = x / 2;
            } else if (placement == CoreModule.CoreSettings.IconPlacement.BELOW_INVENTORY) {
                // For example, y 240 gives 120 + 83 + 0 = 203.
                y = (y / 2) + INVENTORY_HEIGHT / 2 + BASE_OFFSET;
                x = x / 2;
            }
            this.renderLogo(matrices, placement, x, y, true);
        });
    }

    /**
     * Gets the rank colour for a player from the cache.
     *
     * @param playerUuid The UUID of the player
     * @return The rank colour, or null if not found
     */
    @Nullable
    public Integer getRankColour(UUID playerUuid) {
        PlayerRank rank = this.playerRankCache.findByUuid(playerUuid);
        // No cached rank returns null, so renderFeatherIcon draws nothing and returns 0.
        if (rank == null) {
            return null;
        }
        // Here every ranked player gets -1, the same value used when the rank has no colour, and
        // any rank colour is ignored.
        if (serverInfoHandler.isHoplite()) {
            return -1;
        }
        // If player has rank colour, we display it
        Integer colour = rank.getColour();
        if (colour != null) {
            return colour;
        }
        return -1;
    }

    /**
     * Renders the Feather icon for a player
     *
     * @param matrices  Transformation stack
     * @param playerUuid Player UUID
     * @param posX      Position X
     * @param posY      Position Y
     * @return The padding needed for the Feather icon
     */
    public int renderFeatherIcon(ZLayerMatrixStack matrices, UUID playerUuid, int posX, int posY) {
        Integer featherIconColor = this.getRankColour(playerUuid);
        if (featherIconColor != null) {
            BoxStyle logoStyle = BoxStyle.BoxStyleBuilder.obtain()
                    .setBackground(new TextureView(
                            Textures.DAWN_ICON_TEXTURE, 0, 0,
                            522, 577,
                            522, 577,
                            featherIconColor
                    ))
                    .build();

            // Always goes straight to minecraftUiRenderManager rather than through submit().
            minecraftUiRenderManager.submitRect(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, matrices.createTransform(), posX, posY, 0f, 6, 8, logoStyle));

            return 9; // Padding: 6 + 3
        }

        return 0;
    }

    /**
     * Renders the Feather icon for a player in a nametag
     *
     * @param matrixStack     Transformation stack
     * @param batchData Nametag render information
     * @param xOffset         X offset for the name
     * @param additionalY     Additional Y offset for the name
     * @param displayMode The text display mode to use
     */
    public void renderNametagLogo(IWorldMatrixStack matrixStack,
                                  NametagsModule nametags,
                                  @NotNull NametagsModule.NametagRenderData batchData,
                                  float xOffset,
                                  float additionalY, Fonts.TextRenderMode displayMode) {
        // Drawn only with an entity that isn't method_21751, while sneaking, with a tier colour,
        // with the nametag shown and with no iconState.
        if (batchData.entity == null
                || batchData.entity.method_21751()
                || !batchData.sneaking
                || batchData.tierIconColor == null
                || batchData.hideNametag
                || batchData.iconState != null
        ) {
            return;
        }

        // Create buffer for logo
        class_287 rankBuffer = nametags.getRenderer().getVertexConsumer(
                "nametag_logo",
                Textures.DAWN_ICON_TEXTURE,
                displayMode
        );

        // Render logo with rank color
        int color = batchData.tierIconColor;
        // Batch alpha is applied after the colour is chosen, so the icon fades along with its
        // batch.
        color = nametags.applyBatchAlpha(color, batchData);

        float size = 5.0f;
        // Height over width: 577 / 522 ≈ 1.105364, the same dimensions passed below. The icon is 5
        // wide and about 5.53 tall.
        float aspect = 1.105364f;

        // Vertically centred on additionalY: 5 × 1.105364 / 2 ≈ 2.76 above it.
        ShapeRenderer2.RectDrawer.drawTiledTexture(
                rankBuffer,
                Transform.of3D(matrixStack.last()),
                -batchData.bubbleX / 2f - BASE_OFFSET + xOffset,
                additionalY - size * aspect / 2f,
                -0.1f,
                size,
                size * aspect,
                522f,
                577f,
                color
        );
    }

    private int getTintRgb() {
        // The MCPvP edition ignores the setting and always uses 0xFFFFFFFF.
        if (EditionFlags.isMcpvpEdition()) {
            return 0xFFFFFFFF;
        }
        return coreProvider.get().getSettings().menuLogoColor.getRGB();
    }

    private TextureView buildLogoStyle() {
        int tint = getTintRgb();
        // Alpha is ignored. Any tint whose RGB bits are all set, e.g. 0x80FFFFFF, picks the
        // default texture outside MCPvP. Every other tint uses LOGO_ALT_TEXTURE.
        if (!EditionFlags.isMcpvpEdition() && (tint & 0x00FFFFFF) == 0x00FFFFFF) {
            return TextureView.fromTextureTinted(Textures.WISH_LOGO_DEFAULT_TEXTURE, tint);
        }
        return TextureView.fromTextureTinted(Textures.LOGO_ALT_TEXTURE, tint);
    }

    public void renderLogo(ZLayerMatrixStack matrices, CoreModule.CoreSettings.IconPlacement placement, int screenWidth, int screenHeight, boolean useMinecraftAPI) {
        // 19 normally. In MCPvP, 19 × 2.25 = 42.75, which rounds to 43.
        int renderHeight = Math.round(LOGO_HEIGHT * (EditionFlags.isMcpvpEdition() ? SCALE_FACTOR : 1f));
        int renderWidth = Math.round(renderHeight * ((float) Textures.LOGO_ALT_WIDTH / Textures.LOGO_ALT_HEIGHT));

        // BOTTOM_RIGHT leaves a 5-pixel gap between the right edge and x. Other placements centre
        // the logo on x.
        int renderWidthOffset = renderWidth + PADDING;
        if (placement != CoreModule.CoreSettings.IconPlacement.BOTTOM_RIGHT) {
            renderWidthOffset = renderWidth / 2;
        }
        int renderHeightOffset = renderHeight + PADDING;
        // BELOW_INVENTORY puts the top edge 5 below y. Every other placement keeps the bottom edge
        // 5 above y.
        if (placement == CoreModule.CoreSettings.IconPlacement.BELOW_INVENTORY) {
            renderHeightOffset = -PADDING;
        }

        /*
         * With an active theme fill the wordmark is drawn from a recoloured copy of the artwork; without one any staged wordmark is dropped.
         */
        ResolvedTheme.Fill themeLogo = EditionFlags.isMcpvpEdition() ? null : LogoRecolorer.getActiveFill();
        if (themeLogo == null) {
            // Reset only when something was staged, so frames without a theme skip the release
            // work.
            if (currentThemeFill != null) {
                resetWordmark();
            }
        } else {
            if (renderWordmark(matrices, themeLogo, screenWidth - renderWidthOffset, screenHeight - renderHeightOffset, renderWidth, renderHeight,
                    useMinecraftAPI)) {
                return;
            }
            /* The bake failed: fall through and draw the original so the menu never loses the logo. */
        }

        BoxStyle logoStyle = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(buildLogoStyle())
                .build();

        submit(new BackgroundRenderCommand(
                RenderState.DEPTH_OPAQUE_BLEND,
                matrices.createTransform(),
                screenWidth - renderWidthOffset,
                screenHeight - renderHeightOffset,
                0,

                renderWidth,
                renderHeight,
                logoStyle
        ),useMinecraftAPI);
    }

    /**
     * Draws the recoloured menu wordmark, kicking off a staging whenever the theme fill changes. Returns false once staging has failed so the caller can
     * fall back to the original logo.
     */
    private boolean renderWordmark(ZLayerMatrixStack matrices, ResolvedTheme.Fill fill, int x, int y, int width, int height, boolean useMinecraftAPI) {
        // Compared by identity, so a new Fill object with equal content still restarts staging.
        if (fill != currentThemeFill) {
            resetWordmark();
            currentThemeFill = fill;
            // Runs on the common ForkJoinPool. recolourWordmark catches its own exceptions, so the
            // future normally completes with pixels or null.
            pendingBake = CompletableFuture.supplyAsync(() -> recolourWordmark(fill));
        }

        CompletableFuture<WordmarkPixels> bake = pendingBake;
        if (bake != null && bake.isDone()) {
            // Cleared before uploading, so an upload that throws is not retried on the next frame.
            pendingBake = null;
            try {
                // getNow is called only once the future is done. An exceptional completion throws
                // a RuntimeException here and takes the catch below.
                uploadWordmark(bake.getNow(null));
            } catch (RuntimeException exception) {
                LOGGER.error("Couldn't upload the recoloured menu wordmark; drawing the original", exception);
                // The reset releases any partial GPU resources. Restoring the fill afterwards
                // stops the next frame from seeing a change and staging again.
                resetWordmark();
                currentThemeFill = fill;
                bakeFailed = true;
            }
        }

        // Stays latched until the fill changes or resetWordmark clears it.
        if (bakeFailed) {
            return false;
        }

        if (wordmarkStyle != null) {
            submit(new BackgroundRenderCommand(
                    RenderState.DEPTH_OPAQUE_BLEND,
                    matrices.createTransform(),
                    x,
                    y,
                    0,
                    width,
                    height,
                    wordmarkStyle
            ), useMinecraftAPI);
        }
        // While staging is still pending, wordmarkStyle is null. This returns true, so the caller
        // draws no logo that frame.
        return true;
    }

    /*
     * Build the recoloured wordmark's RGBA pixels off the render thread; the GPU upload waits for the render thread and renderWordmark.
     */
    @Nullable
    private static WordmarkPixels recolourWordmark(ResolvedTheme.Fill themeFill) {
        try (InputStream stream = LogoRenderer.class.getResourceAsStream(WORDMARK_TEXTURE_PATH)) {
            BufferedImage artwork = stream == null ? null : ImageIO.read(stream);
            if (artwork == null) {
                return null;
            }
            int width = artwork.getWidth();
            int height = artwork.getHeight();
            ResolvedTheme.Fill fill = ContrastAdjuster.adjustLogo(themeFill, ACCENT_COLOR);
            int[] recolored = FillRenderer.multiplyFill(artwork.getRGB(0, 0, width, height, null, 0, width), width, height, fill);
            // Four bytes per pixel, e.g. 256 × 64 gives 65536 bytes.
            ByteBuffer rgba = BufferUtil.allocateNative(width * height * 4);
            for (int pixel : recolored) {
                // getRGB yields ARGB ints, and they are rewritten as R, G, B, A to match
                // RGBA8_UNORM. The byte cast keeps the low 8 bits of each shift.
                rgba.put((byte) (pixel >> 16))
                        .put((byte) (pixel >> 8))
                        .put((byte) pixel)
                        .put((byte) (pixel >>> 24));
            }
            // Flip so the upload reads from 0 up to the bytes written.
            rgba.flip();
            return new WordmarkPixels(rgba, width, height);
        } catch (Exception exception) {
            LOGGER.warn("Couldn't recolour the menu wordmark; drawing the original", exception);
            return null;
        }
    }

    /* Wrap the staged pixels in a GPU texture plus the quad style that draws it. A null stage is the bake's soft failure. */
    private void uploadWordmark(@Nullable WordmarkPixels pixels) {
        if (pixels == null) {
            bakeFailed = true;
            return;
        }
        // Order matters: create, upload, register with TextureCache, then build the style. A
        // non-null wordmarkStyle therefore means both GPU resources exist.
        TextureDesc desc = TextureDesc.texture2d(pixels.getWidth(), pixels.getHeight(), TextureFormat2.RGBA8_UNORM).build();
        wordmarkTexture = RhiTexture.create(WORDMARK_TEXTURE_ID, desc);
        wordmarkTexture.upload(RhiTextureUploadDesc.create2d(pixels.getWidth(), pixels.getHeight(), TextureFormat2.RGBA8_UNORM).build(), pixels.getRgba());
        wordmarkGpuTexture = MinecraftTextureManager.createTexture(WORDMARK_TEXTURE_ID, wordmarkTexture.getHandle())
                .setTakesOwnership(false)
                .register();
        wordmarkStyle = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(TextureView.fromTexture(wordmarkGpuTexture.getLocation()))
                .build();
    }

    /*
     * Drop the wordmark's GPU resources and reset its staging state.
     */
    private void resetWordmark() {
        currentThemeFill = null;
        // Dropping the future doesn't cancel the async task. Its result is just never read.
        pendingBake = null;
        wordmarkStyle = null;
        bakeFailed = false;
        // The cache entry wraps the texture's handle, so it is released before the texture is
        // closed.
        if (wordmarkGpuTexture != null) {
            MinecraftTextureManager.releaseTexture(wordmarkGpuTexture.getLocation());
            wordmarkGpuTexture = null;
        }
        if (wordmarkTexture != null) {
            wordmarkTexture.close();
            wordmarkTexture = null;
        }
    }

    /*
     * The recoloured wordmark handed back from the staging thread: raw RGBA the render thread wraps in a GPU texture.
     */
    @AllArgsConstructor
    @Value
    static final class WordmarkPixels {

        ByteBuffer rgba;
        int width;
        int height;
    }

    /**
     * Chooses between the Minecraft GUI path and the scene's GUI_END phase.
     */
    private void submit(BackgroundRenderCommand batchData, boolean useMinecraftAPI) {
        if (useMinecraftAPI) {
            minecraftUiRenderManager.submitRect(batchData);
        } else {
            sceneStorage.submitScene(RenderPhase.GUI_END, batchData);
        }
    }
}
