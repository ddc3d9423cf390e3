package net.selvotro.feather;

/**
 * The sixteen legacy chat colours: each with its formatting code, the section-sign prefix that
 * switches text to it, and its RGB value.
 */
public enum ChatColor {
    @EnumOption(key = "black", translationKey = "wish.module.config.type.LegacyColorType.black") BLACK('0', 0x000000),
    @EnumOption(key = "darkBlue", translationKey = "wish.module.config.type.LegacyColorType.darkBlue") DARK_BLUE('1', 0x0000AA),
    @EnumOption(key = "darkGreen", translationKey = "wish.module.config.type.LegacyColorType.darkGreen") DARK_GREEN('2', 0x00AA00),
    @EnumOption(key = "darkAqua", translationKey = "wish.module.config.type.LegacyColorType.darkAqua") DARK_AQUA('3', 0x00AAAA),
    @EnumOption(key = "darkRed", translationKey = "wish.module.config.type.LegacyColorType.darkRed") DARK_RED('4', 0xAA0000),
    @EnumOption(key = "darkPurple", translationKey = "wish.module.config.type.LegacyColorType.darkPurple") DARK_PURPLE('5', 0xAA00AA),
    @EnumOption(key = "gold", translationKey = "wish.module.config.type.LegacyColorType.gold") GOLD('6', 0xFFAA00),
    @EnumOption(key = "gray", translationKey = "wish.module.config.type.LegacyColorType.gray") GRAY('7', 0xAAAAAA),
    @EnumOption(key = "darkGray", translationKey = "wish.module.config.type.LegacyColorType.darkGray") DARK_GRAY('8', 0x555555),
    @EnumOption(key = "blue", translationKey = "wish.module.config.type.LegacyColorType.blue") BLUE('9', 0x5555FF),
    @EnumOption(key = "green", translationKey = "wish.module.config.type.LegacyColorType.green") GREEN('a', 0x55FF55),
    @EnumOption(key = "aqua", translationKey = "wish.module.config.type.LegacyColorType.aqua") AQUA('b', 0x55FFFF),
    @EnumOption(key = "red", translationKey = "wish.module.config.type.LegacyColorType.red") RED('c', 0xFF5555),
    @EnumOption(key = "lightPurple", translationKey = "wish.module.config.type.LegacyColorType.lightPurple") LIGHT_PURPLE('d', 0xFF55FF),
    @EnumOption(key = "yellow", translationKey = "wish.module.config.type.LegacyColorType.yellow") YELLOW('e', 0xFFFF55),
    @EnumOption(key = "white", translationKey = "wish.module.config.type.LegacyColorType.white") WHITE('f', 0xFFFFFF);

    /**
     * Opaque ARGB.
     */
    public final Integer color;
    public final String toString;
    public final char code;

    ChatColor(char code, int rgb) {
        this.code = code;
        this.color = 0xFF000000 | rgb;
        this.toString = "\u00a7" + code;
    }

    /**
     * The formatting prefix, so concatenating a colour with text switches the text to it.
     */
    @Override
    public String toString() {
        return toString;
    }
}
