/*
 * Draws a HUD bar made of a 182-pixel background sprite, a partly filled progress sprite over it
 * and a centered name above, using the module's text color and shadow settings. BossBarElement is
 * the layout element placed through config.position, and it draws only on the MOD_LAYOUT layer.
 * applyTransform pushes a translated and scaled matrix computed from that element and must be
 * followed by popTransform2. drawText renders one text component through the render manager under
 * the same color rules.
 */
package net.selvotro.feather;

import java.util.regex.Pattern;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Singleton
@ThemeBinding(primaryType = ModuleType.BOSS_BAR, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.bossbar", iconUrl = "https://assets.client.example/assets/game/mods/bossbar.svg", description = "wish.moduledescription.bossbar", sides = Module.Category.HUD))
@HudModule(hudElements = @ModuleInfo3(moduleClass = BossBarModule.BossBarElement.class))
public class BossBarModule extends HudModule2<BossBarModule.BossBarSettings> {

    /**
     * Width that getWidth reports and that renderBar spreads the background across; it equals the
     * width of both sprites below.
     */
    private static final int BAR_WIDTH = 182;
    /**
     * Matches a section sign followed by one character from 0-9 or a-g, such as §a or §7;
     * upper-case letters and letters after g do not match.
     */
    public static final Pattern FORMATTING_CODE_PATTERN = Pattern.compile("§[0123456789abcdefg]");

    /**
     * Inner, non-static class, so each element reads its own BossBarModule's config and sprites.
     */
    public class BossBarElement extends AbstractLayoutElement {


        @Override
        public int getWidth() {
            return BAR_WIDTH;
        }

        @Override
        public void render(OverlayType layer, GuiContext guiContext) {
            // Calls for any other overlay layer draw nothing.
            if (layer == OverlayType.MOD_LAYOUT) {
                renderBar(guiContext);
            }
        }

        @Override
        public void renderBlur(BufferSource blurBufferSource, ZLayerMatrixStack matrixStack) {

        }


        private void renderBar(GuiContext guiContext) {
            int width = this.getWidth();
            // The fill ratio is fixed at 0.8 of width plus one: with width 182, 0.8 * 183 = 146.4,
            // truncated to 146 pixels.
            int filledWidth = (int) (0.8 * (float) (width + 1));

            int posX = 0; // Anpassen nach Bedarf
            int posY = 12;

            // Fresh BoxStyle objects are built on every call, one from backgroundSprite and one
            // from progressSprite.
            BoxStyle boxStyle = IconFactory.spriteIcon(backgroundSprite);
            BoxStyle progressBarStyle = IconFactory.spriteIcon(progressSprite);

            // The background spans the full width at y 12 with height 5, the same height as the
            // sprite, and is submitted before the fill at the same z of 0.
            guiContext.getSceneCollector().submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND,
                    guiContext.createTransform(),
                    0, 12, 0, width, 5,
                    boxStyle));
            // A fill width of zero or less submits no fill command at all.
            if(filledWidth > 0) {
                guiContext.getSceneCollector().submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND,
                        guiContext.createTransform(),
                        0, 12, 0, filledWidth, 5,
                        progressBarStyle));
            }

            String bossName = "Lumen";
            int textSize = Fonts.stringWidth("Lumen");
            // Centers the name: with text 30 pixels wide, (182 - 30) / 2 = 76; integer division
            // drops any half pixel.
            int nameX = (width - textSize) / 2;
            // The brush uses -1 unless overwriteColor is on, in which case the configured
            // textColor RGB replaces it.
            var style = TextStyle2.Builder.obtain()
                    .textBrush(new SolidColor(BossBarModule.this.config.overwriteColor ? BossBarModule.this.config.textColor.getRgb() : -1))
                    .shadow(BossBarModule.this.config.textShadow)
                    .build();
            // The name sits at y 3, above the bar that starts at y 12.
            guiContext.getSceneCollector().submit(new TextElement2(RenderStateKey.NORMAL,
                    guiContext.createTransform(),
                    nameX, 3,
                    TextSequence.of("Lumen"),
                    style));
            // Height is stored after drawing; the bar's bottom edge is at 12 + 5 = 17.
            height = 19;
        }

        /**
         * applyTransform reads the scale back from this same position object.
         */
        @Override
        public AnchoredPosition getConfig() {
            return BossBarModule.this.config.position;
        }
    }

    /**
     * Must be paired with popTransform2, which pops the matrix pushed here. Example: with getY2 at
     * 500 and a window 854 wide, x = 500 - 427 + 91 = 164; y is taken from getX2, and both axes
     * are then scaled by the configured scale.
     */
    public void applyTransform(ZLayerMatrixStack matrixStack) {

        AbstractLayoutElement bossBarElement = getFirstElement();
        float x = (float) bossBarElement.getY2() - (MinecraftAccess.getWindowWidth(minecraft) / 2f) + 91f;
        float y = (float) bossBarElement.getX2();
        float scale = (float) bossBarElement.getConfig().getScale();

        matrixStack.pushMatrix();
        matrixStack.translate(x, y);
        matrixStack.scale(scale, scale);
    }

    public void popTransform2(ZLayerMatrixStack matrixStack) {
        matrixStack.popMatrix();
    }

    /**
     * Returns Fonts.textWidth of the component, letting a caller advance its x by that amount; x
     * and y are used as given, with no matrix pushed here.
     */
    public int drawText(ZLayerMatrixStack matrixStack, class_2561 text, float x, float y, int color) {
        // The passed color is ignored whenever overwriteColor is set.
        int c = getSettings().overwriteColor ? getSettings().textColor.getRgb() : color;
        var style = TextStyle2.Builder.obtain()
                .textBrush(new SolidColor(c))
                .shadow(getSettings().textShadow)
                .build();
        renderManager.submitText(new TextElement2(RenderStateKey.NORMAL,
                matrixStack.createTransform(),
                x, y, TextSequence.ofComponent(text), style));
        return Fonts.textWidth(text);
    }

    /**
     * Visible only when this module is enabled and the server module handler does not report
     * BOSS_BAR through isBlocked.
     */
    public boolean shouldDisplay() {
        return isEnabled3() && !serverModuleHandler.isBlocked(ModuleType.BOSS_BAR);
    }

    /**
     * True only while the current screen is a HudEditorScreen.
     */
    public boolean isInGuiScreen() {
        return MinecraftHelper.getCurrentScreen() instanceof HudEditorScreen;
    }

    /**
     * Both sprites come from Sprite.ICONS_TEXTURE at x 0, 182 by 5 pixels; the fill region starts
     * at v 79, directly below the background's rows 74 to 78.
     */
    final Sprite backgroundSprite = Sprite.
            create(Identifiers.minecraftId("boss_bar/pink_background"), Sprite.ICONS_TEXTURE, 0, 74, 182, 5);
    final Sprite progressSprite =  Sprite.
            create(Identifiers.minecraftId("boss_bar/pink_progress"), Sprite.ICONS_TEXTURE, 0, 79, 182, 5);


    private final class_310 minecraft;

    private final ModuleManager3 serverModuleHandler;
    private final MinecraftGuiRenderManager renderManager;

    @Inject
    BossBarModule(class_310 minecraft, ModuleManager3 serverModuleHandler,
                  MinecraftGuiRenderManager minecraftRenderManager) {
        this.minecraft = minecraft;
        this.serverModuleHandler = serverModuleHandler;
        this.renderManager = minecraftRenderManager;
    }

    /**
     * position defaults by its annotation to the top-center anchor with scale 1; textColor
     * declares a dependency on overwriteColor, the same flag renderBar and drawText check before
     * using it.
     */
    public static class BossBarSettings extends ModuleConfig {

        @ConfigOption(order = @Order(value = 0))
        @HudPosition(anchor = Anchor.TOP_CENTER, offsetX = -0.5, scale = 1)
        public AnchoredPosition position;

        @SettingInfo(key = "textShadow1",
                translationKey = "wish.commonterm.textshadow",
                defaultValue = "true",
                order = @Order(value = 2))
        public boolean textShadow;

        @SettingInfo(key = "overwriteColor",
                translationKey = "wish.modules.bosshar.overwriteColor",
                defaultValue = "false",
                order = @Order(value = 3))
        public boolean overwriteColor;

        @SettingInfo(key = "textColor",
                translationKey = "wish.commonterm.textcolor",
                defaultValue = "false/255/255/255",
                order = @Order(value = 4),
                dependsOn = @Dependency(key = "overwriteColor"))
        public ColorSetting textColor;
    }

}
