/*
 * Declares the block outline settings as annotated fields. Each @SettingInfo gives a storage key,
 * a translation key, a default written as a string, and an @Order position. The general group uses
 * orders 0 to 8 and the formatting group 10 to 15, and each group opens with a ModDescriptor
 * title. dependsOn names the key of the boolean setting a field depends on.
 */
package net.selvotro.feather;

public class BlockOutlineConfig extends ModuleConfig {

    //general
    @Order(value = 0)
    public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");
    @SettingInfo(key = "shapeMode", translationKey = "wish.modules.blockoverlay.shapeMode", defaultValue = "dynamic", order = @Order(value = 1))
    public ShapeMode shapeMode;
    @SettingInfo(key = "fill", translationKey = "wish.commonterm.fill", defaultValue = "true", order = @Order(value = 2))
    public boolean fill;
    @SettingInfo(key = "seeThrough", translationKey = "wish.commonterm.seeThrough", defaultValue = "false", order = @Order(value = 3))
    public boolean seeThrough;
    /**
     * This setting depends on the key "fill", which is declared with order 2, ahead of this one at
     * order 4.
     */
    @SettingInfo(key = "showSide", translationKey = "wish.modules.blockoverlay.showSide", defaultValue = "false", order = @Order(value = 4), dependsOn = @Dependency(key = "fill"))
    public boolean showSide;
    @SettingInfo(key = "sideOverride", translationKey = "wish.modules.blockoverlay.sideOverride", defaultValue = "false", order = @Order(value = 5))
    public boolean sideOverride;
    @SettingInfo(key = "showOutline", translationKey = "wish.modules.blockoverlay.showOutline", defaultValue = "true", order = @Order(value = 6))
    public boolean showOutline;
    /**
     * The default "normal" matches the key of NORMAL. This setting depends on the showOutline key.
     */
    @SettingInfo(key = "outlineMode", translationKey = "wish.modules.blockoverlay.outlineMode", defaultValue = "normal", dependsOn = @Dependency(key = "showOutline"), order = @Order(value = 7))
    public OutlineMode outlineMode;
    @SettingInfo(key = "disableWhenRestricted", translationKey = "wish.commonterm.disableWhenRestricted", defaultValue = "true", order = @Order(value = 8))
    public boolean disableWhenRestricted;

    //formatting
    @Order(value = 10)
    public ModDescriptor formattingTitle = new ModDescriptor("wish.titles.formatting");
    /**
     * Color defaults are slash-separated: a leading boolean followed by numbers, here four of
     * them.
     */
    @SettingInfo(key = "fillColor", translationKey = "wish.modules.blockoverlay.fillColor", defaultValue = "false/255/255/255/125", order = @Order(value = 11))
    public ColorSetting fillColor;
    @SettingInfo(key = "sideColorOverride", translationKey = "wish.modules.blockoverlay.sideColorOverride", defaultValue = "false/200/200/200/150", order = @Order(value = 12), dependsOn = @Dependency(key = "sideOverride"))
    public ColorSetting sideColorOverride;
    /**
     * The default 25 is a multiple of the range step 5.
     */
    @SettingInfo(key = "outlineThickness", translationKey = "wish.modules.blockoverlay.outlineThickness", defaultValue = "25", order = @Order(value = 13))
    @Range(step = 5)
    public int outlineThickness;
    /**
     * This default carries three numbers after the boolean, one fewer than fillColor and
     * sideColorOverride.
     */
    @SettingInfo(key = "outlineColor", translationKey = "wish.modules.blockoverlay.outlineColor", defaultValue = "false/255/255/255", order = @Order(value = 14))
    public ColorSetting outlineColor;
    @SettingInfo(key = "outlineShowAlways", translationKey = "wish.modules.blockoverlay.outlineShowAlways", defaultValue = "true", order = @Order(value = 15))
    public boolean outlineShowAlways;


    /**
     * The lowercase keys here are the strings that defaultValue refers to, so changing a key means
     * changing the matching default too.
     */
    public enum OutlineMode {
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
