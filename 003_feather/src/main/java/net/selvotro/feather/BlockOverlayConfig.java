package net.selvotro.feather;

/**
 * Settings are listed by SettingOrder index. The title rows at 0 and 10 head the general and
 * formatting groups.
 */
public class BlockOverlayConfig extends ModuleConfig2 {

    /**
     * Enum defaults must match an EnumValue key ("dynamic"), not the constant name. Renaming a key
     * breaks this default.
     */
    @SettingInfo(
            defaultValue = "dynamic",
            order = @Order(index = 1),
            name = "feather.modules.blockoverlay.shapeMode",
            key = "shapeMode"
    )
    public ShapeMode shapeMode;
    @SettingInfo(
            defaultValue = "true",
            order = @Order(index = 2),
            name = "feather.commonterm.fill",
            key = "fill"
    )
    public boolean fill;
    @SettingInfo(
            defaultValue = "false",
            order = @Order(index = 3),
            name = "feather.commonterm.seeThrough",
            key = "seeThrough"
    )
    public boolean seeThrough;
    /**
     * showSide depends on fill, and onRender only hands the hit face through as the side when it
     * is set.
     */
    @SettingInfo(
            defaultValue = "false",
            dependsOn = {@Dependency(key = "fill"),},
            order = @Order(index = 4),
            name = "feather.modules.blockoverlay.showSide",
            key = "showSide"
    )
    public boolean showSide;
    @SettingInfo(
            defaultValue = "false",
            order = @Order(index = 5),
            name = "feather.modules.blockoverlay.sideOverride",
            key = "sideOverride"
    )
    public boolean sideOverride;
    @SettingInfo(
            defaultValue = "true",
            order = @Order(index = 6),
            name = "feather.modules.blockoverlay.showOutline",
            key = "showOutline"
    )
    public boolean showOutline;
    @SettingInfo(
            defaultValue = "normal",
            dependsOn = {@Dependency(key = "showOutline"),},
            order = @Order(index = 7),
            name = "feather.modules.blockoverlay.outlineMode",
            key = "outlineMode"
    )
    public BlockOverlayConfig.OutlineMode outlineMode;
    /**
     * When false, isRestricted returns true, so the overlay draws for every player and target.
     */
    @SettingInfo(
            order = @Order(index = 8),
            name = "feather.commonterm.disableWhenRestricted",
            key = "disableWhenRestricted",
            defaultValue = "true"
    )
    public boolean disableWhenRestricted;

    /**
     * Colour defaults are slash-separated: a boolean first, then numeric channels. fillColor and
     * sideColorOverride give four numbers, while outlineColor gives only three.
     */
    @SettingInfo(
            defaultValue = "false/255/255/255/125",
            order = @Order(index = 11),
            name = "feather.modules.blockoverlay.fillColor",
            key = "fillColor"
    )
    public ColorSetting fillColor;
    @SettingInfo(
            defaultValue = "false/200/200/200/150",
            dependsOn = {@Dependency(key = "sideOverride")},
            order = @Order(index = 12),
            name = "feather.modules.blockoverlay.sideColorOverride",
            key = "sideColorOverride"
    )
    public ColorSetting sideColorOverride;
    @SettingInfo(
            defaultValue = "25",
            order = @Order(index = 13),
            name = "feather.modules.blockoverlay.outlineThickness",
            key = "outlineThickness"
    )
    @Scale(
            factor = 5
    )
    public int outlineThickness;
    @SettingInfo(
            defaultValue = "false/255/255/255",
            order = @Order(index = 14),
            name = "feather.modules.blockoverlay.outlineColor",
            key = "outlineColor"
    )
    public ColorSetting outlineColor;

    @SettingInfo(
            defaultValue = "true",
            order = @Order(index = 15),
            name = "feather.modules.blockoverlay.outlineShowAlways",
            key = "outlineShowAlways"
    )
    public boolean outlineShowAlways;

    /**
     * The ModInfo fields are title rows rather than settings. Their translation keys are set in
     * the constructor.
     */
    @Order(index = 0)
    public ModInfo generalTitle;

    @Order(index = 10)
    public ModInfo formattingTitle;

    public BlockOverlayConfig() {
        this.generalTitle = new ModInfo("feather.titles.general");
        this.formattingTitle = new ModInfo("feather.titles.formatting");
    }

    public enum ShapeMode {
        /**
         * The key strings are what defaults and stored values refer to, so they must stay unique
         * within each enum.
         */
        @EnumOption(
                name = "feather.commonterm.bounds",
                key = "bounds"
        )
        BOUNDS,
        @EnumOption(
                name = "feather.commonterm.expand",
                key = "expand"
        )
        EXPAND,
        @EnumOption(
                name = "feather.commonterm.dynamic",
                key = "dynamic"
        )
        DYNAMIC
    }

    public enum OutlineMode {
        @EnumOption(
                name = "feather.commonterm.normal",
                key = "normal"
        )
        NORMAL,
        @EnumOption(
                name = "feather.commonterm.strips",
                key = "strips"
        )
        STRIPS
    }
}
