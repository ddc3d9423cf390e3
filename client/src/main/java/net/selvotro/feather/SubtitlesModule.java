/*
 * A HUD module that draws a fixed two-line subtitle preview in the mod-layout layer. Each line is
 * translated subtitle text shown on its own translucent strip. Settings hold the HUD anchor, a
 * color toggle and one legacy color per subtitle category; the preview reads only the players and
 * hostile colors. The width, height and offset fields are set through setters, and applyTransform
 * combines the offsets with the first layout element's position and scale.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.SUBTITLES,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.subtitles",
                iconUrl = "https://assets.wishclient.net/assets/game/mods/subtitles.svg",
                description = "wish.moduledescription.subtitles",
                sides = Module.Category.HUD
        )
)
@HudModule(
        hudElements = @ModuleInfo3(moduleClass = SubtitlesModule.SubtitlesElement.class),
        disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT
)
public class SubtitlesModule extends HudModule2<SubtitlesModule.Settings> {
    /**
     * DEFAULT_HEIGHT + 2 = 13 is both the height of each strip and the y of the second line, so
     * the two strips sit directly on top of each other.
     */
    private static final int DEFAULT_WIDTH = 50;
    private static final int DEFAULT_HEIGHT = 11;

    /**
     * Package-private and starting at the defaults; the element's getWidth and getHeight return
     * these, not the computed layout size.
     */
    int width = DEFAULT_WIDTH;
    int height = DEFAULT_HEIGHT;

    /**
     * These are in unscaled units; applyTransform multiplies them by the element's scale before
     * subtracting.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void applyTransform(ZLayerMatrixStack stack) {
        AbstractLayoutElement firstElement = getFirstElement();
        // The layout element's scale, cast to float, is used both to scale the offsets and to
        // scale the stack.
        float scale = (float) firstElement.getScale();

        // The first translate value comes from getY2 and offsetX, the second from getX2 and
        // offsetY. For example, Y2 = 100, offsetX = 10 and scale 2 give 100 - 20 = 80.
        stack.translate((float) (firstElement.getY2() - offsetX * scale), (float) (firstElement.getX2() - offsetY * scale));
        // The translation comes before the scale, so the offset is applied in the parent's units
        // and only later drawing is scaled.
        stack.scale(scale, scale);
    }

    /**
     * A non-static inner class, so it reads the outer module's config, width and height directly.
     */
    public class SubtitlesElement extends AbstractLayoutElement {

        /**
         * The text is rebuilt on every layout query and render, so a language change shows up
         * without caching concerns.
         */
        private TextSequence buildLeftText() {
            return TextSequence.of("< " + TextUtils.translate("subtitles.block.generic.footsteps"));
        }

        private TextSequence buildRightText() {
            return TextSequence.of(TextUtils.translate("subtitles.entity.zombie.ambient") + " >");
        }

        @Override
        public int getLayoutWidth() {
            // Counts code points, not pixels: the longer of the two lines plus 8. Lines of 20 and
            // 25 code points give 33.
            return Math.max(buildLeftText().getCodePointCount(), buildRightText().getCodePointCount()) + 8;
        }

        @Override
        public int getLayoutHeight() {
            // Two strips of DEFAULT_HEIGHT + 2 = 13 each, stacked to give 26.
            return 26;
        }

        @Override
        public void render(OverlayType layer, GuiContext context) {
            // Draws only in the MOD_LAYOUT overlay; every other layer returns without submitting
            // anything.
            if (layer != OverlayType.MOD_LAYOUT) {
              return;
            }

            // The first line uses the players color at y 0; the second uses the hostile color at y
            // 13, just below the first strip.
            renderSubtitleLine(context, buildLeftText(), config.playersColor, 0);
            renderSubtitleLine(context, buildRightText(), config.hostileColor, DEFAULT_HEIGHT + 2);
        }

        private void renderSubtitleLine(GuiContext context, TextSequence text, ChatColor color, int y) {
            // The color's prefix string is added only when colors are enabled and the color is not
            // NONE, so NONE's '*' code never reaches the text; for example, GOLD prepends
            // PREFIX_CHAR followed by '6'.
            if (config.colorsEnabled && color != ChatColor.NONE) {
                text = TextSequence.of(color.toString + text);
            }

            ISceneCollector collector = context.getSceneCollector();
            // The strip spans the element's full render width and is 13 units tall, starting at
            // the line's y.
            BackgroundRenderCommand drawCall = new BackgroundRenderCommand(
                    RenderState.OPAQUE_BLEND,
                    context.createTransform(),
                    0, y,
                    0,
                    getRenderWidth(),
                    DEFAULT_HEIGHT + 2,
                    IconFactory.solidColorIcon(0x80000000)
            );

            // The background is submitted before the text for the same line.
            collector.submit(drawCall);

            // The text is inset 4 units across and 2 units down from the top of its strip.
            collector.submit(
                    new TextElement2(
                            RenderStateKey.NORMAL,
                            context.createTransform(),
                            4, y + 2,
                            text,
                            Brushes.fromColorAntialiased(0xFFFFFFFF)
                    )
            );
        }

        @Override
        public void renderBlur(BufferSource blurBufferSource, ZLayerMatrixStack matrixStack) {

        }

        /**
         * The position comes straight from Settings.hudPosition, which has no initializer in the
         * class.
         */
        @Override
        public AnchoredPosition getConfig() {
            return config.hudPosition;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }

    /**
     * Legacy color choices for the settings. Each constant stores its format code and, computed
     * once, the PREFIX_CHAR plus code string.
     */
    public enum ChatColor {
        @EnumOption(key = "none", translationKey = "wish.commonterm.none") NONE('*'),
        @EnumOption(key = "black", translationKey = "wish.module.config.type.LegacyColorType.black") BLACK('0'),
        @EnumOption(key = "darkBlue", translationKey = "wish.module.config.type.LegacyColorType.darkBlue") DARK_BLUE('1'),
        @EnumOption(key = "darkGreen", translationKey = "wish.module.config.type.LegacyColorType.darkGreen") DARK_GREEN('2'),
        @EnumOption(key = "darkAqua", translationKey = "wish.module.config.type.LegacyColorType.darkAqua") DARK_AQUA('3'),
        @EnumOption(key = "darkRed", translationKey = "wish.module.config.type.LegacyColorType.darkRed") DARK_RED('4'),
        @EnumOption(key = "darkPurple", translationKey = "wish.module.config.type.LegacyColorType.darkPurple") DARK_PURPLE('5'),
        @EnumOption(key = "gold", translationKey = "wish.module.config.type.LegacyColorType.gold") GOLD('6'),
        @EnumOption(key = "gray", translationKey = "wish.module.config.type.LegacyColorType.gray") GRAY('7'),
        @EnumOption(key = "darkGray", translationKey = "wish.module.config.type.LegacyColorType.darkGray") DARK_GRAY('8'),
        @EnumOption(key = "blue", translationKey = "wish.module.config.type.LegacyColorType.blue") BLUE('9'),
        @EnumOption(key = "green", translationKey = "wish.module.config.type.LegacyColorType.green") GREEN('a'),
        @EnumOption(key = "aqua", translationKey = "wish.module.config.type.LegacyColorType.aqua") AQUA('b'),
        @EnumOption(key = "red", translationKey = "wish.module.config.type.LegacyColorType.red") RED('c'),
        @EnumOption(key = "lightPurple", translationKey = "wish.module.config.type.LegacyColorType.lightPurple") LIGHT_PURPLE('d'),
        @EnumOption(key = "yellow", translationKey = "wish.module.config.type.LegacyColorType.yellow") YELLOW('e'),
        @EnumOption(key = "white", translationKey = "wish.module.config.type.LegacyColorType.white") WHITE('f');

        public static final String PREFIX_CHAR = "\u00a7";
        public final char code;
        /**
         * A field, not the Object method: ChatColor.toString() still returns the constant's name,
         * so the prefix must be read from this field.
         */
        public final String toString;

        ChatColor(char code) {
            this.code = code;
            this.toString = PREFIX_CHAR + code;
        }
    }

    /**
     * Each color setting's defaultValue string matches the key of an EnumOption on ChatColor, and
     * every color setting depends on subtitleColorsEnabled.
     */
    public static class Settings extends ModuleConfig {

        @Order(0)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        @ConfigOption(order = @Order(1))
        @HudPosition(
                anchor = Anchor.BOTTOM_CENTER,
                width = 151D,
                title = "wish.modules.subtitles.movableHUD",
                movable = false
        )
        public AnchoredPosition hudPosition;

        @Order(120)
        public ModDescriptor colorTitle = new ModDescriptor("wish.commonterm.color");

        /**
         * renderSubtitleLine checks this before adding any color prefix, so turning it off shows
         * the preview lines with no prefix.
         */
        @SettingInfo(
                key = "subtitleColorsEnabled",
                translationKey = "wish.commonterm.enabled",
                defaultValue = "true",
                order = @Order(121)
        )
        public boolean colorsEnabled;

        @SettingInfo(
                key = "musicColor",
                translationKey = "wish.modules.subtitles.musicColor",
                dependsOn = @Dependency(key = "subtitleColorsEnabled"),
                defaultValue = "darkPurple",
                order = @Order(122)
        )
        @FieldMarker2
        public ChatColor musicColor;

        @SettingInfo(
                key = "recordsColor",
                translationKey = "wish.modules.subtitles.recordsColor",
                dependsOn = @Dependency(key = "subtitleColorsEnabled"),
                defaultValue = "darkRed",
                order = @Order(123)
        )
        @FieldMarker2
        public ChatColor recordsColor;

        @SettingInfo(
                key = "weatherColor",
                translationKey = "wish.modules.subtitles.weatherColor",
                dependsOn = @Dependency(key = "subtitleColorsEnabled"),
                defaultValue = "aqua",
                order = @Order(124)
        )
        @FieldMarker2
        public ChatColor weatherColor;

        @SettingInfo(
                key = "blocksColor",
                translationKey = "wish.modules.subtitles.blocksColor",
                dependsOn = @Dependency(key = "subtitleColorsEnabled"),
                defaultValue = "green",
                order = @Order(125)
        )
        @FieldMarker2
        public ChatColor blocksColor;

        /**
         * Read by the preview for its second line.
         */
        @SettingInfo(
                key = "hostileColor",
                translationKey = "wish.modules.subtitles.hostileColor",
                dependsOn = @Dependency(key = "subtitleColorsEnabled"),
                defaultValue = "red",
                order = @Order(126)
        )
        @FieldMarker2
        public ChatColor hostileColor;

        @SettingInfo(
                key = "neutralColor",
                translationKey = "wish.modules.subtitles.neutralColor",
                dependsOn = @Dependency(key = "subtitleColorsEnabled"),
                defaultValue = "yellow",
                order = @Order(127)
        )
        @FieldMarker2
        public ChatColor neutralColor;

        /**
         * Read by the preview for its first line.
         */
        @SettingInfo(
                key = "playersColor",
                translationKey = "wish.modules.subtitles.playersColor",
                dependsOn = @Dependency(key = "subtitleColorsEnabled"),
                defaultValue = "gold",
                order = @Order(128)
        )
        @FieldMarker2
        public ChatColor playersColor;

        @SettingInfo(
                key = "ambientColor",
                translationKey = "wish.modules.subtitles.ambientColor",
                dependsOn = @Dependency(key = "subtitleColorsEnabled"),
                defaultValue = "gray",
                order = @Order(129)
        )
        @FieldMarker2
        public ChatColor ambientColor;

        @SettingInfo(
                key = "voiceColor",
                translationKey = "wish.modules.subtitles.voiceColor",
                dependsOn = @Dependency(key = "subtitleColorsEnabled"),
                defaultValue = "lightPurple",
                order = @Order(130)
        )
        @FieldMarker2
        public ChatColor voiceColor;
    }
}
