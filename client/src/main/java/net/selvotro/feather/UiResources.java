/*
 * Identifiers and pixel sizes for the client's UI textures, each paired with width and height
 * constants for drawing. The background and notification textures share the same 110 by 104 size.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

public class UiResources {
  
  public static final class_2960 BACKGROUND_TEXTURE =
      Identifiers.wishId("ui/background.png");
  public static final int BACKGROUND_WIDTH = 110;
  public static final int BACKGROUND_HEIGHT = 104;
  
  public static final class_2960 NOTIFICATION_TEXTURE =
      Identifiers.wishId("ui/notification.png");
  public static final int NOTIFICATION_WIDTH = 110;
  public static final int NOTIFICATION_HEIGHT = 104;
  
  /**
   * The outline is 27 pixels larger in each dimension than the background: 137 minus 110 is 27,
   * and 131 minus 104 is 27.
   */
  public static final class_2960 OUTLINE_TEXTURE =
      Identifiers.wishId("ui/outline.png");
  public static final int OUTLINE_WIDTH = 137;
  public static final int OUTLINE_HEIGHT = 131;
  
  public static final class_2960 LOGO_TEXTURE =
      Identifiers.wishId("textures/gui/feather_logo.png");
  public static final int LOGO_WIDTH = 418;
  public static final int LOGO_HEIGHT = 96;
  
  public static final class_2960 ICON_TEXTURE =
      Identifiers.wishId("textures/gui/feather_icon.png");
  public static final int ICON_WIDTH = 173;
  public static final int ICON_HEIGHT = 257;
}
