/*
 * Holds the block overlay settings, passed whole to BlockOutlineRenderer and partly read by
 * BlockOverlayModule; SettingInfo binds each public field to a stored key and a default string.
 * Order values lay them out: generalTitle at 0, the switches and modes at 1 to 8, formattingTitle
 * at 10, and the colours, thickness and outlineShowAlways at 11 to 15. A dependsOn entry ties a
 * setting to another key: showSide to fill, outlineMode to showOutline and sideColorOverride to
 * sideOverride.
 */
package net.selvotro.feather;

public class BlockOverlayConfig extends ModuleConfig {

    /**
     * The default "dynamic" matches the lowercase EnumOption key of DYNAMIC rather than the
     * constant name.
     */
    @SettingInfo(
            defaultValue = "dynamic",
            order = @Order(value = 1),
            translationKey = "feather.modules.blockoverlay.shapeMode",
            key = "shapeMode"
    )
    public ShapeMode shapeMode;
    /**
     * BlockOverlayModule draws nothing when both fill and showOutline are false.
     */
    @SettingInfo(
            defaultValue = "true",
            order = @Order(value = 2),
            translationKey = "feather.commonterm.fill",
            key = "fill"
    )
    public boolean fill;
    @SettingInfo(
            defaultValue = "false",
            order = @Order(value = 3),
            translationKey = "feather.commonterm.seeThrough",
            key = "seeThrough"
    )
    public boolean seeThrough;
    /**
     * When set, BlockOverlayModule passes the hit face as the separate side argument to the
     * renderer; otherwise that argument is null.
     */
    @SettingInfo(
            defaultValue = "false",
            dependsOn = {@Dependency(key = "fill"),},
            order = @Order(value = 4),
            translationKey = "feather.modules.blockoverlay.showSide",
            key = "showSide"
    )
    public boolean showSide;
    @SettingInfo(
            defaultValue = "false",
            order = @Order(value = 5),
            translationKey = "feather.modules.blockoverlay.sideOverride",
            key = "sideOverride"
    )
    public boolean sideOverride;
    @SettingInfo(
            defaultValue = "true",
            order = @Order(value = 6),
            translationKey = "feather.modules.blockoverlay.showOutline",
            key = "showOutline"
    )
    public boolean showOutline;
    @SettingInfo(
            defaultValue = "normal",
            dependsOn = {@Dependency(key = "showOutline"),},
            order = @Order(value = 7),
            translationKey = "feather.modules.blockoverlay.outlineMode",
            key = "outlineMode"
    )
    public BlockOverlayConfig.OutlineMode outlineMode;
    /**
     * Read by BlockOverlayModule.isRestricted; when false the restriction checks are skipped and
     * the overlay is always allowed.
     */
    @SettingInfo(
            order = @Order(value = 8),
            translationKey = "feather.commonterm.disableWhenRestricted",
            key = "disableWhenRestricted",
            defaultValue = "true"
    )
    public boolean disableWhenRestricted;

    /**
     * Colour defaults are slash-separated strings with a leading boolean and then numeric parts;
     * outlineColor at order 14 has three numbers where the two fill colours have four.
     */
    @SettingInfo(
            defaultValue = "false/255/255/255/125",
            order = @Order(value = 11),
            translationKey = "feather.modules.blockoverlay.fillColor",
            key = "fillColor"
    )
    public ColorSetting fillColor;
    @SettingInfo(
            defaultValue = "false/200/200/200/150",
            dependsOn = {@Dependency(key = "sideOverride")},
            order = @Order(value = 12),
            translationKey = "feather.modules.blockoverlay.sideColorOverride",
            key = "sideColorOverride"
    )
    public ColorSetting sideColorOverride;
    /**
     * Range gives only a step of 5 and no bounds.
     */
    @SettingInfo(
            defaultValue = "25",
            order = @Order(value = 13),
            translationKey = "feather.modules.blockoverlay.outlineThickness",
            key = "outlineThickness"
    )
    @Range(
            step = 5
    )
    public int outlineThickness;
    @SettingInfo(
            defaultValue = "false/255/255/255",
            order = @Order(value = 14),
            translationKey = "feather.modules.blockoverlay.outlineColor",
            key = "outlineColor"
    )
    public ColorSetting outlineColor;

    @SettingInfo(
            defaultValue = "true",
            order = @Order(value = 15),
            translationKey = "feather.modules.blockoverlay.outlineShowAlways",
            key = "outlineShowAlways"
    )
    public boolean outlineShowAlways;

    /**
     * These carry no SettingInfo, so they have no stored key; their order values 0 and 10 place
     * them before each group of settings.
     */
    @Order(value = 0)
    public ModInfo generalTitle;

    @Order(value = 10)
    public ModInfo formattingTitle;

    /**
     * Only the two titles are built here; the annotated setting fields get no values in this
     * constructor.
     */
    public BlockOverlayConfig() {
        this.generalTitle = new ModInfo("feather.titles.general");
        this.formattingTitle = new ModInfo("feather.titles.formatting");
    }

    public enum ShapeMode {
        @EnumOption(
                translationKey = "feather.commonterm.bounds",
                key = "bounds"
        )
        BOUNDS,
        @EnumOption(
                translationKey = "feather.commonterm.expand",
                key = "expand"
        )
        EXPAND,
        @EnumOption(
                translationKey = "feather.commonterm.dynamic",
                key = "dynamic"
        )
        DYNAMIC
    }

    /**
     * The outlineMode default "normal" matches the key of NORMAL.
     */
    public enum OutlineMode {
        @EnumOption(
                translationKey = "feather.commonterm.normal",
                key = "normal"
        )
        NORMAL,
        @EnumOption(
                translationKey = "feather.commonterm.strips",
                key = "strips"
        )
        STRIPS
    }
}
