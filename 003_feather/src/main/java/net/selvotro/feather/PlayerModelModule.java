/*
 * Defines a singleton HUD module that shows a live model of client.field_1724 inside a resizable
 * panel, or the label "Preview in-game" when that field is null. The module gets the client by
 * injection, and onClose creates the panel and the preview renderer. The inner PreviewOverlay,
 * named as the module's provider, feeds that renderer and exposes the panel through getRenderer2.
 * It decides per layout mode whether to show the preview by toggling its scale, and it measures
 * and draws itself from the label or from the superclass depending on whether field_1724 is set.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.annotation.Nullable;
import net.minecraft.class_310;
import net.minecraft.class_4587;

@Singleton
@ThemeBinding(primaryType = ModuleType.PLAYER_MODEL,
        secondaryType =
        @ModuleInfo2(translationKey = "feather.modulename.playermodel",
                iconUrl = "https://assets.cdn.example/game/mods/playermodel.svg",
                description = "feather.moduledescription.playermodel",
                sides = Module.Category.HUD)
)
@ModuleProvider(provider = @ProviderRef(PlayerModelModule.PreviewOverlay.class))
public class PlayerModelModule extends HudModule2<PlayerModelModule.PlayerModelSettings> {
    private static final String PREVIEW_LABEL = "Preview in-game";
    final class_310 client;
    /**
     * Stays null until onClose runs, so getRenderer2 returns null before then.
     */
    @Nullable ResizableWidget previewContainer;
    EntityPreviewRenderer playerPreview;

    @Inject
    public PlayerModelModule(class_310 client) {
        this.client = client;
    }

    @Override
    public void onClose() {
        // The 32x32 preview placed at (4, 4) leaves a 4-pixel margin on every side of the 40x40
        // panel: 4 + 32 + 4 = 40.
        previewContainer = new ResizableWidget(new HudPanelBackground(),40, 40);
        playerPreview = new EntityPreviewRenderer(null, 32, 32);
        playerPreview.setPosition(4, 4);
        previewContainer.addChild(playerPreview);
    }

    public static class PlayerModelSettings extends ModuleConfig {
        @SettingInfo(range = @Range(min = 0))
        @HudPosition(anchor = Anchor.TOP_LEFT, offsetX = 15, offsetY = 5)
        public HudStyleSettings layout;
    }

    public class PreviewOverlay extends AbstractHudElement2
    {

        @Override
        public int getUpdateInterval() {
            return 120;
        }

        @Override
        public void renderLayer(final LayoutMode layoutMode) {
            switch (layoutMode) {
                case HUD_OVERLAY:
                    updatePreview(false);
                    break;
                case MOD_LAYOUT:
                    updatePreview(true);
                    break;
                default:
                    break;

            }
        }
        private void updatePreview(boolean forceUpdate) {
            // Scale drops to 0 first, so an early return leaves the overlay hidden, and only a
            // completed update sets it back to 1. In HUD_OVERLAY mode with field_1724 null the
            // overlay stays hidden. MOD_LAYOUT passes true and shows it even then, after calling
            // setEntity(null).
            setScale(0);

            if(client.field_1724 == null && !forceUpdate) {
                return;
            }

            playerPreview.setEntity(client.field_1724);
            setScale(1);
        }

        @Override
        public void render(final class_4587 matrices) {
            if(client.field_1724 == null) {
                dataHolder.drawString(matrices,PREVIEW_LABEL,0,0, Color.WHITE.getRGB(),true);
            } else {
                super.render(matrices);
            }
        }

        @Override
        public HudStyleSettings getRenderer() {
            return config.layout;
        }

        @Override
        public ResizableWidget getRenderer2() {
            return previewContainer;
        }

        @Override
        public int getHeight() {
            if(client.field_1724 == null) {
                return dataHolder.getStringWidth(PREVIEW_LABEL);
            }
            return super.getHeight();

        }

        @Override
        public int getWidth() {
            if(client.field_1724 == null) {
                return 12;
            }
            return super.getWidth();
        }
    }
}
