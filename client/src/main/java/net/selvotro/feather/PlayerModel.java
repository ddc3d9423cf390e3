/*
 * HUD module that shows the local player's model in a resizable panel. onClose builds the panel
 * and the entity preview, and PreviewWidget reads both of them, so onClose has to run before the
 * widget is drawn. With no player, the widget shows placeholder text and sizes itself to that
 * text; in the layout editor it stays visible even without a player.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.annotation.Nullable;
import net.minecraft.class_310;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.PLAYER_MODEL,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.playermodel",
                iconUrl = "https://assets.mods.example/assets/game/mods/playermodel.svg",
                description = "wish.moduledescription.playermodel",
                sides = Module.Category.HUD
        )
)
@HudModule(hudElements = {
        @ModuleInfo3(moduleClass = PlayerModel.PreviewWidget.class)
})
public class PlayerModel extends HudModule2<PlayerModel.PlayerModelConfig> {
    private static final String previewText = "Preview in-game";

    final class_310 minecraft;

    @Nullable
    ResizablePanel panel;
    EntityPreview entityPreview;

    @Inject
    public PlayerModel(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    @Override
    public void onClose() {
        // Puts a 32×32 preview inside a 40×40 panel, offset by 4 on each side: (40 - 32) / 2 = 4,
        // which centres it.
        panel = new ResizablePanel(new SizedWidget(), 40, 40);
        entityPreview = new EntityPreview(null, 32, 32);
        entityPreview.setOffset(4, 4);
        panel.addChild(entityPreview);
    }

    public class PreviewWidget extends HudWidget {
        @Override
        public void drawLayer(OverlayType layer) {
            switch (layer) {
                // In the normal HUD layer the widget is hidden when there is no player.
                case HUD_OVERLAY -> applyPreview(false);
                // The layout layer passes mock, so the widget stays visible and can be placed even
                // when the player is null.
                case MOD_LAYOUT -> applyPreview(true);
            }
        }

        private void applyPreview(boolean mock) {
            if (minecraft.field_1724 == null && !mock) {
                this.setAlpha(0f);
                return;
            }

            entityPreview.setEntity(minecraft.field_1724);
            this.setAlpha(1f);
        }

        @Override
        public void applyState(GuiContext guiContext) {
            // Without a player, the usual state is replaced by the preview text drawn at the
            // widget's origin.
            if (minecraft.field_1724 != null) {
                super.applyState(guiContext);
                return;
            }

            guiContext.getSceneCollector().submit(new TextElement2(RenderStateKey.NORMAL, guiContext.createTransform(),
                    0,
                    0,
                    TextSequence.of(previewText),
                    Brushes.fromColorAntialiased(-1)));
        }

        @Override
        public BackgroundConfig getStats() {
            return PlayerModel.this.config.background;
        }

        @Override
        public ResizablePanel getMainWidget() {
            return panel;
        }

        @Override
        public int getWidth() {
            // Keeps the placeholder box the width of the preview text and 12 units high. Otherwise
            // it would be sized to a panel with nothing to show.
            if (minecraft.field_1724 == null) {
                return Fonts.stringWidth(previewText);
            }

            return super.getWidth();
        }

        @Override
        public int getHeight() {
            if (minecraft.field_1724 == null) {
                return 12;
            }

            return super.getHeight();
        }
    }

    public static class PlayerModelConfig extends ModuleConfig {
        @ConfigOption(order = @Order(value = 0))
        @HudPosition(anchor = Anchor.TOP_LEFT, offsetX = 15, offsetY = 5)
        public BackgroundConfig background;
    }
}
