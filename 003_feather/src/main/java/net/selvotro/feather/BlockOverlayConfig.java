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
    @Setting(
            defaultValue = "dynamic",
            order = @SettingOrder(index = 1),
            name = "feather.modules.blockoverlay.shapeMode",
            key = "shapeMode"
    )
    public ShapeMode shapeMode;
    @Setting(
            defaultValue = "true",
            order = @SettingOrder(index = 2),
            name = "feather.commonterm.fill",
            key = "fill"
    )
    public boolean fill;
    @Setting(
            defaultValue = "false",
            order = @SettingOrder(index = 3),
            name = "feather.commonterm.seeThrough",
            key = "seeThrough"
    )
    public boolean seeThrough;
    /**
     * showSide depends on fill, and onRender only hands the hit face through as the side when it
     * is set.
     */
    @Setting(
            defaultValue = "false",
            dependsOn = {@Dependency(key = "fill"),},
            order = @SettingOrder(index = 4),
            name = "feather.modules.blockoverlay.showSide",
            key = "showSide"
    )
    public boolean showSide;
    @Setting(
            defaultValue = "false",
            order = @SettingOrder(index = 5),
            name = "feather.modules.blockoverlay.sideOverride",
            key = "sideOverride"
    )
    public boolean sideOverride;
    @Setting(
            defaultValue = "true",
            order = @SettingOrder(index = 6),
            name = "feather.modules.blockoverlay.showOutline",
            key = "showOutline"
    )
    public boolean showOutline;
    @Setting(
            defaultValue = "normal",
            dependsOn = {@Dependency(key = "showOutline"),},
            order = @SettingOrder(index = 7),
            name = "feather.modules.blockoverlay.outlineMode",
            key = "outlineMode"
    )
    public BlockOverlayConfig.OutlineMode outlineMode;
    /**
     * When false, isRestricted returns true, so the overlay draws for every player and target.
     */
    @Setting(
            order = @SettingOrder(index = 8),
            name = "feather.commonterm.disableWhenRestricted",
            key = "disableWhenRestricted",
            defaultValue = "true"
    )
    public boolean disableWhenRestricted;

    /**
     * Colour defaults are slash-separated: a boolean first, then numeric channels. fillColor and
     * sideColorOverride give four numbers, while outlineColor gives only three.
     */
    @Setting(
            defaultValue = "false/255/255/255/125",
            order = @SettingOrder(index = 11),
            name = "feather.modules.blockoverlay.fillColor",
            key = "fillColor"
    )
    public ColorSetting fillColor;
    @Setting(
            defaultValue = "false/200/200/200/150",
            dependsOn = {@Dependency(key = "sideOverride")},
            order = @SettingOrder(index = 12),
            name = "feather.modules.blockoverlay.sideColorOverride",
            key = "sideColorOverride"
    )
    public ColorSetting sideColorOverride;
    @Setting(
            defaultValue = "25",
            order = @SettingOrder(index = 13),
            name = "feather.modules.blockoverlay.outlineThickness",
            key = "outlineThickness"
    )
    @Scale(
            factor = 5
    )
    public int outlineThickness;
    @Setting(
            defaultValue = "false/255/255/255",
            order = @SettingOrder(index = 14),
            name = "feather.modules.blockoverlay.outlineColor",
            key = "outlineColor"
    )
    public ColorSetting outlineColor;

    @Setting(
            defaultValue = "true",
            order = @SettingOrder(index = 15),
            name = "feather.modules.blockoverlay.outlineShowAlways",
            key = "outlineShowAlways"
    )
    public boolean outlineShowAlways;

    /**
     * The ModInfo fields are title rows rather than settings. Their translation keys are set in
     * the constructor.
     */
    @SettingOrder(index = 0)
    public ModInfo generalTitle;

    @SettingOrder(index = 10)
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
        @EnumValue(
                name = "feather.commonterm.bounds",
                key = "bounds"
        )
        BOUNDS,
        @EnumValue(
                name = "feather.commonterm.expand",
                key = "expand"
        )
        EXPAND,
        @EnumValue(
                name = "feather.commonterm.dynamic",
                key = "dynamic"
        )
        DYNAMIC
    }

    public enum OutlineMode {
        @EnumValue(
                name = "feather.commonterm.normal",
                key = "normal"
        )
        NORMAL,
        @EnumValue(
                name = "feather.commonterm.strips",
                key = "strips"
        )
        STRIPS
    }
}
