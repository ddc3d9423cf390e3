/*
 * Declares a movable HUD element and a legacy color code for each of several sound categories. The
 * element takes its layout from the position setting and reports the module's x and y fields,
 * changed through setX and setY, as its size. applyTransform combines the element's screen
 * position and scale with offsetX and offsetY to set the render matrices. The settings are grouped
 * by Order value: the general title and position come first, then a color section starting at 120
 * whose choices all depend on subtitleColorsEnabled.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ThemeBinding(
    primaryType = ModuleType.SUBTITLES,
    secondaryType = @ModuleInfo2(
        translationKey = "feather.modulename.subtitles",
        iconUrl = "https://media.example/game/mods/subtitles.svg",
        description = "feather.moduledescription.subtitles",
        sides = Module.Category.HUD
    )
)
@HudModule(elements = @HudElements(elementClass = SubtitlesModule.SubtitleElement.class), disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT)
public class SubtitlesModule extends HudModule2<SubtitlesModule.SubtitlesSettings> {

    /**
     * Starting values for x and y until setX or setY replaces them.
     */
    private static final int DEFAULT_X = 50;
    private static final int DEFAULT_Y = 11;

    int x = DEFAULT_X;
    int y = DEFAULT_Y;
    /**
     * Used only by applyTransform; both stay 0 unless their setters are called.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    public static enum ChatColor {

        @EnumOption(key = "none", translationKey = "feather.commonterm.none")
        NONE('*'),

        @EnumOption(key = "black", translationKey = "feather.module.config.type.LegacyColorType.black")
        BLACK('0'),

        @EnumOption(key = "darkBlue", translationKey = "feather.module.config.type.LegacyColorType.darkBlue")
        DARK_BLUE('1'),

        @EnumOption(key = "darkGreen", translationKey = "feather.module.config.type.LegacyColorType.darkGreen")
        DARK_GREEN('2'),

        @EnumOption(key = "darkAqua", translationKey = "feather.module.config.type.LegacyColorType.darkAqua")
        DARK_AQUA('3'),

        @EnumOption(key = "darkRed", translationKey = "feather.module.config.type.LegacyColorType.darkRed")
        DARK_RED('4'),

        @EnumOption(key = "darkPurple", translationKey = "feather.module.config.type.LegacyColorType.darkPurple")
        DARK_PURPLE('5'),

        @EnumOption(key = "gold", translationKey = "feather.module.config.type.LegacyColorType.gold")
        GOLD('6'),

        @EnumOption(key = "gray", translationKey = "feather.module.config.type.LegacyColorType.gray")
        GRAY('7'),

        @EnumOption(key = "darkGray", translationKey = "feather.module.config.type.LegacyColorType.darkGray")
        DARK_GRAY('8'),

        @EnumOption(key = "blue", translationKey = "feather.module.config.type.LegacyColorType.blue")
        BLUE('9'),

        @EnumOption(key = "green", translationKey = "feather.module.config.type.LegacyColorType.green")
        GREEN('a'),

        @EnumOption(key = "aqua", translationKey = "feather.module.config.type.LegacyColorType.aqua")
        AQUA('b'),

        @EnumOption(key = "red", translationKey = "feather.module.config.type.LegacyColorType.red")
        RED('c'),

        @EnumOption(key = "lightPurple", translationKey = "feather.module.config.type.LegacyColorType.lightPurple")
        LIGHT_PURPLE('d'),

        @EnumOption(key = "yellow", translationKey = "feather.module.config.type.LegacyColorType.yellow")
        YELLOW('e'),

        @EnumOption(key = "white", translationKey = "feather.module.config.type.LegacyColorType.white")
        WHITE('f');

        public static final String PREFIX_CHAR = "\u00a7";

        public final char code;
        /**
         * Built once in the constructor, so GREEN's is PREFIX_CHAR followed by 'a'. Because this
         * is a field, it does not override Object.toString(), and concatenating a constant still
         * yields its name.
         */
        public final String toString;

        private ChatColor(char code) {
            this.code = code;
            this.toString = PREFIX_CHAR + code;
        }
    }

    /**
     * A non-static inner class, so it can read the enclosing module's settings, x and y through
     * SubtitlesModule.this.
     */
    public class SubtitleElement extends AbstractHudElement {

        /**
         * Overridden with an empty body, so this element adds nothing here.
         */
        @Override
        public void drawBackground(BufferSource bufferSource) {
        }

        @Override
        public HudLayout getLayout() {
            return SubtitlesModule.this.settings.position;
        }

        /**
         * Both size getters read the enclosing module's fields on every call, so a setX or setY is
         * seen at the next query.
         */
        @Override
        public int getHeight() {
            return SubtitlesModule.this.x;
        }

        @Override
        public int getWidth() {
            return SubtitlesModule.this.y;
        }
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Translates to the element position minus the scaled offset, then scales. For example, getScreenX
     * 100, offsetX 10 and scale 2 give x = 80.
     */
    public void applyTransform() {
        var element = getPrimaryElement();
        var scale = element.getScale();
        // The offset is multiplied by scale so that, after the translate and then the scale, the
        // local point (offsetX, offsetY) lands on the element's screen position: 80 + 2 * 10 = 100
        // in the example above.
        var x = element.getScreenX() - offsetX * scale;
        var y = element.getScreenY() - offsetY * scale;

        RenderMatrices.translateDouble(x, y, 0);
        RenderMatrices.scaleDouble(element.getScale(), element.getScale(), 0);
    }

    @ConfigFlags(flag = true)
    public static class SubtitlesSettings extends ModuleConfig2 {

        @Order(0)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        /**
         * Anchored at the bottom center with a default width of 151; the element's getLayout
         * returns this object.
         */
        @Movable(order = @Order(1))
        @HudPosition(
            anchor = HudAnchor.BOTTOM_CENTER,
            defaultWidth = 151,
            flag = false,
            translationKey = "feather.modules.subtitles.movableHUD"
        )
        public HudLayout position;

        /**
         * Orders 120 to 130 keep the color title and its settings in declaration order, after the
         * general group.
         */
        @Order(120)
        public ModInfo colorTitle = new ModInfo("feather.commonterm.color");

        /**
         * Master switch that every color setting below names in dependsOn.
         */
        @Setting(
            key = "subtitleColorsEnabled",
            translationKey = "feather.commonterm.enabled",
            defaultValue = "true",
            order = @Order(121)
        )
        public boolean subtitleColorsEnabled;

        @Setting(
            key = "musicColor",
            translationKey = "feather.modules.subtitles.musicColor",
            defaultValue = "darkPurple",
            dependsOn = @DependsOn(key = "subtitleColorsEnabled"),
            order = @Order(122)
        )
        @FieldMarker2
        public ChatColor musicColor;

        @Setting(
            key = "recordsColor",
            translationKey = "feather.modules.subtitles.recordsColor",
            defaultValue = "darkRed",
            dependsOn = @DependsOn(key = "subtitleColorsEnabled"),
            order = @Order(123)
        )
        @FieldMarker2
        public ChatColor recordsColor;

        @Setting(
            key = "weatherColor",
            translationKey = "feather.modules.subtitles.weatherColor",
            defaultValue = "aqua",
            dependsOn = @DependsOn(key = "subtitleColorsEnabled"),
            order = @Order(124)
        )
        @FieldMarker2
        public ChatColor weatherColor;

        @Setting(
            key = "blocksColor",
            translationKey = "feather.modules.subtitles.blocksColor",
            defaultValue = "green",
            dependsOn = @DependsOn(key = "subtitleColorsEnabled"),
            order = @Order(125)
        )
        @FieldMarker2
        public ChatColor blocksColor;

        @Setting(
            key = "hostileColor",
            translationKey = "feather.modules.subtitles.hostileColor",
            defaultValue = "red",
            dependsOn = @DependsOn(key = "subtitleColorsEnabled"),
            order = @Order(126)
        )
        @FieldMarker2
        public ChatColor hostileColor;

        @Setting(
            key = "neutralColor",
            translationKey = "feather.modules.subtitles.neutralColor",
            defaultValue = "yellow",
            dependsOn = @DependsOn(key = "subtitleColorsEnabled"),
            order = @Order(127)
        )
        @FieldMarker2
        public ChatColor neutralColor;

        @Setting(
            key = "playersColor",
            translationKey = "feather.modules.subtitles.playersColor",
            defaultValue = "gold",
            dependsOn = @DependsOn(key = "subtitleColorsEnabled"),
            order = @Order(128)
        )
        @FieldMarker2
        public ChatColor playersColor;

        @Setting(
            key = "ambientColor",
            translationKey = "feather.modules.subtitles.ambientColor",
            defaultValue = "gray",
            dependsOn = @DependsOn(key = "subtitleColorsEnabled"),
            order = @Order(129)
        )
        @FieldMarker2
        public ChatColor ambientColor;

        @Setting(
            key = "voiceColor",
            translationKey = "feather.modules.subtitles.voiceColor",
            defaultValue = "lightPurple",
            dependsOn = @DependsOn(key = "subtitleColorsEnabled"),
            order = @Order(130)
        )
        @FieldMarker2
        public ChatColor voiceColor;
    }
}
