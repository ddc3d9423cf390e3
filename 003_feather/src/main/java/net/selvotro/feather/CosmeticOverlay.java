/*
 * Draws the client's logo button on screens and tinted badges beside player names. onScreenRender
 * installs a post-render hook that picks an anchor point from the configured InventoryPosition and
 * passes it to renderButton. renderButton either draws at once through renderQueue or defers the
 * element to hudRenderer at the GUI_END phase. getBadgeColor maps a player's cosmetics record to
 * an ARGB tint. renderBadge draws an icon-texture region in that tint, and renderNametag draws the
 * same region beside a nametag at the nametag's opacity. Settings come through a Provider on every
 * call, so changes to position or colour show on the next frame.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_287;
import net.minecraft.class_408;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

@Singleton
public class CosmeticOverlay {

    private static final int INVENTORY_WIDTH = 176;
    private static final int INVENTORY_HEIGHT = 166;
    private static final int ZERO_OFFSET = 0;

    /**
     * The gap between the button and the inventory or screen edge it is placed against
     */
    private static final int BUTTON_GAP = 5;

    /**
     * Resolved on each use, so the current position, colour and other settings are always the ones
     * read.
     */
    private final Provider<CoreModule> settingsProvider;
    @NotNull
    private final PlayerDataStore playerDataStore;
    @NotNull
    private final ServerDetector visibilityChecker;

    /**
     * Receives elements deferred to the GUI_END phase when renderButton is called with
     * shouldRender false.
     */
    private final HudLayerRenderer hudRenderer;

    /**
     * Draws elements straight away; used by renderBadge and by renderButton when shouldRender is
     * true.
     */
    private final GuiBatchRenderer renderQueue;

    @Inject
    CosmeticOverlay(
            @NotNull PlayerDataStore playerDataStore,
            Provider<CoreModule> settingsProvider,
            @NotNull ServerDetector visibilityChecker,
            GuiBatchRenderer renderQueue,
            HudLayerRenderer hudRenderer
    ) {
        this.playerDataStore = playerDataStore;
        this.visibilityChecker = visibilityChecker;
        this.hudRenderer = hudRenderer;
        this.renderQueue = renderQueue;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Installs the hook; the lambda then runs after every screen render and draws the button once
     * per frame.
     */
    public void onScreenRender() {
        ScreenRenderCallback.POST.register((screen) -> {
             // Screens whose FeatherScreenCheck view reports false from isMinecraftScreen get no
             // button.
             if(!((FeatherScreenCheck) screen).isMinecraftScreen()) {
                 return;
             }

            // Screens of type class_408 never get the button.
            if (screen instanceof class_408) {
                return;
            }
            // Starts from the full screen size; for BOTTOM_RIGHT these corner coordinates go to
            // renderButton unchanged.
            int screenWidth = screen.field_22789;
            int screenHeight = screen.field_22790;

            CoreModule.CoreSettings.InventoryPosition position = settingsProvider.get().getConfig().position;

            // When the screen's method_25421() is true, any configured position is forced to
            // BOTTOM_RIGHT.
            if (position != CoreModule.CoreSettings.InventoryPosition.BOTTOM_RIGHT) {
                if (screen.method_25421()) {
                    position = CoreModule.CoreSettings.InventoryPosition.BOTTOM_RIGHT;
                }
            }

            // For the inventory-relative positions the anchor becomes the horizontal centre and a
            // point 83 px above or below the vertical centre; e.g. on a 480x270 screen
            // ABOVE_INVENTORY gives (240, 52) and BELOW_INVENTORY gives (240, 218).
            if (position == CoreModule.CoreSettings.InventoryPosition.ABOVE_INVENTORY) {
                screenHeight = (screenHeight / 2) - 83;
                screenWidth /= 2;
            } else if (position == CoreModule.CoreSettings.InventoryPosition.BELOW_INVENTORY) {
                screenHeight = (screenHeight / 2) + 83;
                screenWidth /= 2;
            }
            // Passing true draws through renderQueue now instead of deferring to hudRenderer.
            renderButton(position, screenWidth, screenHeight, true);
        });
    }

    /**
     * Get the badge color associated with player's {@link UUID}, or null if no badge should be applied
     *
     * @param uuid Associate player's {@link UUID}
     * @return Badge color for the player, or null if no badge should be applied
     */
    @Nullable
    public Integer getBadgeColor(UUID uuid) {
        // A player with no entry in the cosmetics map gets no badge.
        SourceReader cosmeticsReader = this.playerDataStore.getCosmetics().get(uuid);

        if (cosmeticsReader == null) {
            return null;
        }

        // Only records whose isFeather() is true produce a colour; any other record falls through
        // to null.
        if (cosmeticsReader.isFeather()) {
            // When isHoplite() is true every rank gets the same 0xFFFFFFFF tint, and the rank
            // switch is skipped.
            if (this.visibilityChecker.isHoplite()) {
                return 0xFFFFFFFF;
            }

            FeatherRank rank = cosmeticsReader.getFeather().getRank();
            // Values are ARGB with full alpha; OWNER and DEVELOPER share one colour, and any rank
            // not listed gets 0xFFFFFFFF.
            switch (rank) {
                case OWNER:
                case DEVELOPER:
                    return 0xFFFF0005;
                case ADMIN:
                    return 0xFF9B5AB3;
                case STAFF:
                    return 0xFF0075FF;
                case PRO:
                    return 0xFFF8FC42;
                case PARTNER:
                    return 0xFFFFD700;
                case CREATOR:
                    return 0xFF32D5DF;
                default:
                    return 0xFFFFFFFF;
            }
        }

        return null;
    }

    /**
     * Render the player's Feather badge, if appropriate
     *
     * @param uuid      Player's associated {@link UUID}
     * @param renderX   Absolute render X position
     * @param renderY   Absolute render Y position
     */
    public int renderBadge(UUID uuid, int renderX, int renderY) {
        // The return value is the horizontal space used, so callers can shift what follows: 6 px
        // logo plus 3 px gap gives 9 when a badge is drawn, 0 otherwise.
        final Integer colour = this.getBadgeColor(uuid);
        final int logoWidth = 6;
        final int logoHeight = 8;
        final int logoSpace = 3;
        if (colour != null) {
            // The texture region is built from this base with +2 and +86 offsets; renderNametag
            // uses the same numbers, so both must change together.
            final int logoSizeOffset = 171;

            ShapeStyle style = ShapeStyleBuilder.defaults()
                    .setBackground(new TintedTextureRegion(
                            UiResources.ICON_TEXTURE,
                            0,
                            0,
                            logoSizeOffset + 2,
                            logoSizeOffset + 86,
                            logoSizeOffset + 2,
                            logoSizeOffset + 86,
                            colour
                    ))
                    .build();
            // The model matrix is copied, so later changes to the shared current matrix do not
            // move the queued badge.
            renderQueue.renderBatch(
                    new PlacedElement(
                            RenderLayer.WITH_CATEGORY,
                            new Matrix4f(RenderMatrices.currentModelMatrix()),
                            renderX,
                            renderY,
                            0,
                            logoWidth,
                            logoHeight,
                            style
                    )
            );
            return logoWidth + logoSpace;
        }
        return 0;
    }

    public void renderNametag(
            NametagModule module, @NotNull NametagState state, float x, float y,
            TextRenderHelper.TextDisplayMode displayMode
    ) {
        // The icon is drawn only for a present entity whose method_21751() is false, with the
        // state visible, not hidden, carrying an alpha and no hurt colour; any failed check draws
        // nothing.
        if (state.entity != null && !state.entity.method_21751() && state.visible && state.alpha != null && !state.hidden
                && state.hurtColor == null) {
            class_287 builder = module.getRenderer().createBuffer("nametag_logo", UiResources.ICON_TEXTURE, displayMode);

            // The icon's opacity is worked out by the module from the state's alpha.
            int opacity = module.applyTransparency(state.alpha.intValue(), state);

            float imageSize = 5;
            final float logoSizeOffset = 171f;
            // Height-to-width ratio of the texture region: (171+86)/(171+2) = 257/173 ≈ 1.486, so
            // the 5-unit-wide icon is about 7.43 units tall.
            float aspectRatio = (logoSizeOffset + 86f) / (logoSizeOffset + 2f);
            float depth = -0.1F;
            // Puts the icon at the left edge of text centred on x and centres it vertically on y;
            // e.g. textWidth 40 gives xOffset -20 and yOffset about -3.71.
            float xOffset = -state.textWidth / 2.0F - 0;
            float yOffset = -imageSize * aspectRatio / 2.0F;
            GuiShapeDrawer.drawQuadRect(builder,
                    xOffset + x,
                    yOffset + y,
                    depth,
                    imageSize,
                    imageSize * aspectRatio,
                    (logoSizeOffset + 2),
                    (logoSizeOffset + 86),
                    opacity
            );
        }
    }

    /**
     * Treats (screenWidth, screenHeight) as an anchor for the 104x24 button. For BOTTOM_RIGHT the
     * button sits 5 px in from both edges; e.g. on 480x270 it gets x = 480-109 = 371 and y =
     * 270-29 = 241.
     */
    public void renderButton(CoreModule.CoreSettings.InventoryPosition position,
            int screenWidth,
            int screenHeight, boolean shouldRender
    ) {
        int buttonDimension = 24;
        int imageWidth = 104;

        int offsetHorizontal = imageWidth + BUTTON_GAP;
        int offsetVertical = buttonDimension + BUTTON_GAP;

        // Positions other than the corner centre the button on the anchor: an offset of 52 puts
        // its left edge half its width to the left.
        if (position != CoreModule.CoreSettings.InventoryPosition.BOTTOM_RIGHT) {
            offsetHorizontal = imageWidth / 2;
        }

        // A negative offset puts the top edge 5 px below the anchor; ABOVE_INVENTORY keeps 29,
        // which puts the bottom edge 5 px above it.
        if (position == CoreModule.CoreSettings.InventoryPosition.BELOW_INVENTORY) {
            // Right under the inventory
            offsetVertical = -BUTTON_GAP;
        }

        // The logo is tinted with the configured colour, read again on every call.
        ShapeStyle style = ShapeStyleBuilder.defaults()
                .setBackground(
                        TintedTextureRegion.of(
                                UiResources.LOGO_TEXTURE, settingsProvider.get().getConfig().color.getRGB()))
                .build();
        submit(
                new PlacedElement(
                        RenderLayer.WITH_CATEGORY,
                        new Matrix4f(RenderMatrices.currentModelMatrix()),
                        screenWidth - offsetHorizontal,
                        screenHeight - offsetVertical,
                        0,
                        imageWidth,
                        buttonDimension,
                        style
                ),
                shouldRender
        );
    }

    /**
     * True draws at once through renderQueue; false queues the element on hudRenderer for the
     * GUI_END phase.
     */
    private void submit(Placement2 drawable, boolean shouldRender) {
        if (shouldRender) {
            renderQueue.renderBatch(drawable);
        } else {
            hudRenderer.submit(RenderPhase.GUI_END, drawable);
        }
    }
}
