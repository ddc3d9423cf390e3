package net.selvotro.feather;

import java.util.regex.Pattern;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4587;

import org.joml.Matrix4f;

@Singleton
@ModuleDefinition(
        type = ModuleType.BOSS_BAR,
        metadata = @ModuleMetadata(
                nameKey = "feather.modulename.bossbar",
                iconUrl = "https://assets.modcdn.example/game/mods/bossbar.svg",
                descriptionKey = "feather.moduledescription.bossbar",
                categories = ModMetadata2.ModCategory.HUD
        )
)
@ElementBinding(
        element = @ElementClass(
                type = BossBarModule.BossBarElement.class
        )
)
public class BossBarModule extends HudModule2<BossBarModule.BossBarSettings> {

    /**
     * 182 wide. setupMatrix adds 91, which is half of that.
     */
    private final static int BAR_WIDTH = 182;

    /**
     * Matches the section sign followed by one of 0-9 or a-g.
     */
    public static final Pattern COLOR_CODE_PATTERN = Pattern.compile("\u00A7[0123456789abcdefg]");

    final GuiIcon backgroundSprite = new GuiIcon(
            Identifiers.minecraft("boss_bar/pink_background"),
            GuiIcon.ICONS_TEXTURE,
            0,
            74,
            181,
            79
    );

    final GuiIcon progressSprite = new GuiIcon(
            Identifiers.minecraft("boss_bar/pink_progress"),
            GuiIcon.ICONS_TEXTURE,
            0,
            79,
            181,
            84
    );

    private final class_310 client;
    private final ModStateService hudManager;
    private final Renderer textRenderer;
    final HudLayerRenderer barRenderer;

    @Inject
    BossBarModule(
            class_310 client,
            ModStateService hudManager,
            Renderer textRenderer,
            HudLayerRenderer barRenderer
    ) {
        this.client = client;
        this.hudManager = hudManager;
        this.textRenderer = textRenderer;
        this.barRenderer = barRenderer;
    }

    /**
     * Draws only in the layout editor, as a sample bar with fixed progress.
     */
    public class BossBarElement extends AbstractHudElement {
        @Override
        public int getHeight() {
            // renderBar uses this value as the bar width.
            return BAR_WIDTH;
        }

        @Override
        public void renderElement(LayoutMode layout, class_4587 matrices) {
            if (layout == LayoutMode.MOD_LAYOUT) {
                this.renderBar(matrices);
            }
        }

        @Override
        public void drawBackground(RenderBatch bufferSource) {

        }

        // Draws a sample bar with a placeholder title for the layout editor
        private void renderBar(class_4587 matrices) {
            // With width 182, progressWidth is (int) (0.8 * 183) = 146.
            int width = this.getHeight();
            int progressWidth = (int) (0.8 * (float) (width + 1));
            int y = 0;
            int barHeight = 5;
            int textOffset = 12;

            ShapeStyle bgPipeline = Backgrounds.gradient(backgroundSprite);
            ShapeStyle fgPipeline = Backgrounds.gradient(progressSprite);

            // Background, fill and title are submitted in that order on the same layer.
            barRenderer.submitForLayer(17, new PlacedElement(
                    LayoutKey.WITH_CATEGORY,
                    new Matrix4f(RenderMatrices.currentModelMatrix()),
                    0,
                    textOffset,
                    0,
                    width,
                    barHeight,
                    bgPipeline
            ));

            if (progressWidth > 0) {
                barRenderer.submitForLayer(17, new PlacedElement(
                        LayoutKey.WITH_CATEGORY,
                        new Matrix4f(RenderMatrices.currentModelMatrix()),
                        0,
                        textOffset,
                        0,
                        progressWidth,
                        barHeight,
                        fgPipeline
                ));
            }

            String text = "Example";
            int textWidth = TextRenderHelper.getTextWidth(text);
            // Centers the title over the bar. A 40 px title starts at (182 - 40) / 2 = 71.
            int textX = (width - textWidth) / 2;
            // -1 is passed as the colour when overwriteColor is off. drawTitle passes the caller's
            // colour instead.
            int overwrittenTextColor = BossBarModule.this.settings.overwriteColor ? BossBarModule.this.settings.textColor.getRgb() : -1;

            var textState = RenderState.RenderStateBuilder.create()
                    .setPrimary(new IntKey(overwrittenTextColor))
                    .setEnabled(BossBarModule.this.settings.textShadow)
                    .build();

            barRenderer.submitForLayer(17, new Placement(
                    ValueKey.DEFAULT_PRIMARY,
                    new Matrix4f(RenderMatrices.currentModelMatrix()),
                    textX,
                    3,
                    FormattedText.fromString(text),
                    textState
            ));
            this.height = 19;
        }

        @Override
        public HudLayout getLayout() {
            return BossBarModule.this.settings.barPosition;
        }
    }

    /**
     * Pushes a stack level that only restoreMatrix pops, so calls must come in pairs.
     */
    public void setupMatrix() {
        AbstractHudElement element = this.getPrimaryElement();
        float scale = (float) element.getLayout().getScale();

        RenderMatrices.pushStack();
        // For a scaled width of 480, the x term is getScreenX() - 240 + 91.
        RenderMatrices.translateDouble(
                element.getScreenX() - GameAccessUtil.getScaledWidth(this.client) / 2 + 91,
                element.getScreenY(),
                0
        );
        RenderMatrices.scale(scale, scale, 1.0f);
    }

    public void restoreMatrix() {
        RenderMatrices.popStack();
    }

    /**
     * The colour setting overrides the caller's colour only when overwriteColor is on. Returns the
     * width of the text as given.
     */
    public int drawTitle(class_2561 text, float x, float y, int color) {
        int overwrittenTextColor = this.getSettings().overwriteColor ? this.getSettings().textColor.getRgb() : color;

        var textState = RenderState.RenderStateBuilder.create()
                .setPrimary(new IntKey(overwrittenTextColor))
                .setEnabled(this.getSettings().textShadow)
                .build();

        this.textRenderer.renderText(new Placement(
                ValueKey.DEFAULT_PRIMARY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                x,
                y,
                FormattedText.fromComponent(text),
                textState
        ));

        return TextRenderHelper.getTextWidth(text);
    }

    public boolean isBarVisible() {
        // Needs both the module enabled and BOSS_BAR not disabled in hudManager.
        return this.isEnabled() && !this.hudManager.isDisabled(ModuleType.BOSS_BAR);
    }

    public boolean isChatScreenOpen() {
        // True only when the current screen is an InjectedScreen.
        return class_310.method_1551().field_1755 instanceof InjectedScreen;
    }

    @SettingsFlags(
            hidden = true
    )
    public static class BossBarSettings extends ModuleConfig2 {
        @HudStyleSetting(
                order = @SettingOrder(index = 0)
        )
        @DefaultPosition(
                anchor = HudAnchor.TOP_CENTER,
                y = -0.5,
                x = 1
        )
        public HudLayout barPosition;

        @Setting(
                key = "textShadow1",
                nameKey = "feather.commonterm.textshadow",
                defaultValue = "true",
                order = @SettingOrder(index = 2)
        )
        public boolean textShadow;

        @Setting(
                key = "overwriteColor",
                nameKey = "feather.modules.bosshar.overwriteColor",
                defaultValue = "false",
                order = @SettingOrder(index = 3)
        )
        public boolean overwriteColor;

        /**
         * Used only when overwriteColor is on.
         */
        @Setting(
                key = "textColor",
                nameKey = "feather.commonterm.textcolor",
                defaultValue = "false/255/255/255",
                dependsOn = @SettingDependency(
                        key = "overwriteColor"
                ),
                order = @SettingOrder(index = 4)
        )
        public ColorSetting textColor;
    }

}
