/*
 * Declares the settings of a simple HUD element as annotated fields. Each SettingInfo gives a
 * storage key, a translation key, a default written as a string, an Order for its position, and
 * optionally a Dependency naming another setting it hinges on, while Range bounds numeric values.
 * The dependencies chain: background colour, background type and border hinge on displayMode being
 * background. Fixed width and height hinge on backgroundType being static, padding on it being
 * dynamic, and border colour and thickness on border.
 */
package net.selvotro.feather;

import java.awt.Color;

public class SimpleHUDElementConfig extends HudLayout {

   /**
    * A title entry ranked first by Order 0; unlike the fields below, it carries no SettingInfo.
    */
   @Group
   @Order(0)
   public ModInfo titleStyle = new ModInfo("feather.titles.style");

   @Group
   @SettingInfo(
      key = "displayMode",
      translationKey = "feather.commonterm.displaymode",
      defaultValue = "background",
      order = @Order(1)
   )
   public DisplayMode displayMode;
   /**
    * The default is written as four slash-separated numbers, the same string form as the other
    * Color default, on borderColor.
    */
   @Group
   @SettingInfo(
      key = "backgroundColor",
      translationKey = "feather.commonterm.background",
      defaultValue = "7/7/7/146",
      dependsOn = @Dependency(
   key = "displayMode",
   value = "background"
),
      order = @Order(2)
   )
   public Color backgroundColor;
   @Group
   @SettingInfo(
      key = "backgroundType",
      translationKey = "feather.module.config.SimpleHUDElementConfig.backgroundType",
      defaultValue = "static",
      order = @Order(3),
      dependsOn = @Dependency(
   key = "displayMode",
   value = "background"
)
   )
   public CommonTermType backgroundType;
   /**
    * The default of 60 lies inside the 40 to 70 range; the height below likewise defaults to 20
    * within 10 to 25.
    */
   @Group
   @SettingInfo(
      key = "backgroundWidth",
      translationKey = "feather.module.config.SimpleHUDElementConfig.backgroundWidth",
      defaultValue = "60",
      dependsOn = @Dependency(
   key = "backgroundType",
   value = "static"
),
      order = @Order(4)
   )
   @Range(
      min = 40,
      max = 70
   )
   public int backgroundWidth;
   @Group
   @SettingInfo(
      key = "backgroundHeight",
      translationKey = "feather.module.config.SimpleHUDElementConfig.backgroundHeight",
      defaultValue = "20",
      dependsOn = @Dependency(
   key = "backgroundType",
   value = "static"
),
      order = @Order(5)
   )
   @Range(
      min = 10,
      max = 25
   )
   public int backgroundHeight;
   /**
    * The padding pair hinges on the dynamic type, so size and padding never both apply for a
    * single backgroundType value.
    */
   @Group
   @SettingInfo(
      key = "horizontalPadding",
      translationKey = "feather.module.config.SimpleHUDElementConfig.horizontalPadding",
      defaultValue = "8",
      order = @Order(6),
      dependsOn = @Dependency(
   key = "backgroundType",
   value = "dynamic"
)
   )
   @Range(
      min = 0,
      max = 25
   )
   public int horizontalPadding;
   @Group
   @SettingInfo(
      key = "verticalPadding",
      translationKey = "feather.module.config.SimpleHUDElementConfig.verticalPadding",
      defaultValue = "6",
      order = @Order(7),
      dependsOn = @Dependency(
   key = "backgroundType",
   value = "dynamic"
)
   )
   @Range(
      min = 0,
      max = 25
   )
   public int verticalPadding;
   /**
    * Both border settings below name this toggle as their only Dependency key and give no value.
    */
   @Group
   @SettingInfo(
      key = "border",
      translationKey = "feather.commonterm.border",
      defaultValue = "false",
      order = @Order(9),
      dependsOn = @Dependency(
   key = "displayMode",
   value = "background"
)
   )
   public boolean border;
   @Group
   @SettingInfo(
      key = "borderColor",
      translationKey = "feather.commonterm.bordercolor",
      defaultValue = "0/0/0/255",
      dependsOn = @Dependency(
   key = "border"
),
      order = @Order(10)
   )
   public Color borderColor;
   @Group
   @SettingInfo(
      key = "borderThickness1",
      translationKey = "feather.commonterm.borderthickness",
      defaultValue = "1.0",
      dependsOn = @Dependency(
   key = "border"
),
      order = @Order(11)
   )
   @Range(
      min = 0.1D,
      max = 2.0D
   )
   public double borderThickness;
   /**
    * Its default starts with false followed by three numbers, a different string form from the
    * Color defaults above.
    */
   @Group
   @SettingInfo(
      key = "textColor",
      translationKey = "feather.commonterm.text",
      defaultValue = "false/255/255/255",
      order = @Order(12)
   )
   public ColorSetting textColor;
   @Group
   @SettingInfo(
      key = "textShadow",
      translationKey = "feather.commonterm.textshadow",
      defaultValue = "false",
      order = @Order(13)
   )
   public boolean textShadow;

}
