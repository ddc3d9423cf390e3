package net.selvotro.feather;

/**
 * Settings are ordered by position. The gap at 9 separates the general options (0 to 8) from the
 * formatting options (10 to 15), and each group starts with a ModDescriptor title.
 */
public class BlockOutlineConfig extends ModuleSettings2 {

    //general
    @ConfigOrder(position = 0)
    public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");
    /**
     * The defaultValue must match one of ShapeMode's EnumOption keys, so renaming the "dynamic"
     * key means updating this default too.
     */
    @ConfigOption(key = "shapeMode", translationKey = "wish.modules.blockoverlay.shapeMode", defaultValue = "dynamic", order = @ConfigOrder(position = 1))
    public ShapeMode shapeMode;
    @ConfigOption(key = "fill", translationKey = "wish.commonterm.fill", defaultValue = "true", order = @ConfigOrder(position = 2))
    public boolean fill;
    @ConfigOption(key = "seeThrough", translationKey = "wish.commonterm.seeThrough", defaultValue = "false", order = @ConfigOrder(position = 3))
    public boolean seeThrough;
    /**
     * This option is shown only while fill is on. The sideOverride option below has no such
     * dependency.
     */
    @ConfigOption(key = "showSide", translationKey = "wish.modules.blockoverlay.showSide", defaultValue = "false", order = @ConfigOrder(position = 4), dependsOn = @DependsOn(key = "fill"))
    public boolean showSide;
    @ConfigOption(key = "sideOverride", translationKey = "wish.modules.blockoverlay.sideOverride", defaultValue = "false", order = @ConfigOrder(position = 5))
    public boolean sideOverride;
    @ConfigOption(key = "showOutline", translationKey = "wish.modules.blockoverlay.showOutline", defaultValue = "true", order = @ConfigOrder(position = 6))
    public boolean showOutline;
    @ConfigOption(key = "outlineMode", translationKey = "wish.modules.blockoverlay.outlineMode", defaultValue = "normal", dependsOn = @DependsOn(key = "showOutline"), order = @ConfigOrder(position = 7))
    public OutlineMode outlineMode;
    @ConfigOption(key = "disableWhenRestricted", translationKey = "wish.commonterm.disableWhenRestricted", defaultValue = "true", order = @ConfigOrder(position = 8))
    public boolean disableWhenRestricted;

    //formatting
    @ConfigOrder(position = 10)
    public ModDescriptor formattingTitle = new ModDescriptor("wish.titles.formatting");
    /**
     * Colour defaults are slash-separated: a boolean flag, then numbers. This default and
     * sideColorOverride have four numbers, while outlineColor has only three.
     */
    @ConfigOption(key = "fillColor", translationKey = "wish.modules.blockoverlay.fillColor", defaultValue = "false/255/255/255/125", order = @ConfigOrder(position = 11))
    public ColorSetting fillColor;
    @ConfigOption(key = "sideColorOverride", translationKey = "wish.modules.blockoverlay.sideColorOverride", defaultValue = "false/200/200/200/150", order = @ConfigOrder(position = 12), dependsOn = @DependsOn(key = "sideOverride"))
    public ColorSetting sideColorOverride;
    /**
     * The default of 25 is a multiple of the slider step of 5, so it lands on a step.
     */
    @ConfigOption(key = "outlineThickness", translationKey = "wish.modules.blockoverlay.outlineThickness", defaultValue = "25", order = @ConfigOrder(position = 13))
    @SliderStep(step = 5)
    public int outlineThickness;
    @ConfigOption(key = "outlineColor", translationKey = "wish.modules.blockoverlay.outlineColor", defaultValue = "false/255/255/255", order = @ConfigOrder(position = 14))
    public ColorSetting outlineColor;
    @ConfigOption(key = "outlineShowAlways", translationKey = "wish.modules.blockoverlay.outlineShowAlways", defaultValue = "true", order = @ConfigOrder(position = 15))
    public boolean outlineShowAlways;


    public enum OutlineMode {
        /**
         * The defaultValue strings refer to this key, not to the constant name.
         */
        @EnumOption(key = "normal", translationKey = "wish.commonterm.normal")
        NORMAL,
        @EnumOption(key = "strips", translationKey = "wish.commonterm.strips")
        STRIPS
    }

    public enum ShapeMode {
        @EnumOption(key = "bounds", translationKey = "wish.commonterm.bounds")
        BOUNDS,
        @EnumOption(key = "expand", translationKey = "wish.commonterm.expand")
        EXPAND,
        @EnumOption(key = "dynamic", translationKey = "wish.commonterm.dynamic")
        DYNAMIC
    }
}
