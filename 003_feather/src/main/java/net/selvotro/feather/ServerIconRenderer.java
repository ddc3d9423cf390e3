/*
 * Static helpers that draw a server-list entry's decorations: the icon texture, a 16x16 flag
 * sprite with an optional border, its hover tooltip, an icon-style label and a favorite badge, and
 * that route clicks on the favorite control. All positions come from the entry's x, y, width and
 * height, passed through the identity to* mappers. getIconX and getIconY place the flag according
 * to the configured placement (TOP, RIGHT or the default). isIconHovered reuses that placement for
 * the tooltip. Each drawing method that pushes the matrix stack pops it again before returning.
 */
package net.selvotro.feather;

import com.google.common.collect.Lists;

import java.awt.Color;
import java.util.function.Consumer;

import net.selvotro.feather.mixin.core.TextureManagerAccessor;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4267;
import net.minecraft.class_500;

import org.joml.Matrix4f;

public class ServerIconRenderer {
  public static final int DEFAULT_SCALE = 1;

  public static final Provider<CoreModule> settingsProvider = GuiceServices.getProvider(CoreModule.class);

  private static final Provider<Renderer> renderQueueProvider =
      GuiceServices.getProvider(Renderer.class);

  /**
   * Returns 18 only when the address has a flag icon, the icon feature is enabled and placement is
   * TOP; otherwise it returns 0.
   */
  public static int getTopBarOffset(String address) {
    if (ServerListManager.getInstance().getFlagIcon(address) == null) return 0;
    if (!settingsProvider.get().isEnabled3()) return 0;

    CoreModule.CoreSettings settings = settingsProvider.get().getConfig();
    if (settings.iconPlacement != CoreModule.CoreSettings.IconPlacement.TOP) return 0;

    return 18;
  }

  /**
   * Calls the parts in a fixed order, so the texture is submitted first and the badge last.
   */
  public static void renderServerIcon(
      class_4267.class_4270 entry,
      String address,
      boolean isFilterActive,
      int x,
      int y,
      int width,
      int height,
      boolean forceShow) {
    drawIconTexture(address, x, y, width, height);
    drawIconFrame(address, x, y, width, height);
    showIconTooltip(address, x, y, width, height);
    drawIconLabel(entry, address, isFilterActive, x, y, width, height);
    drawIconBadge(address, isFilterActive, x, y, width, height, forceShow);
  }

  /**
   * Does nothing for widgets that have a server address. The hit area starts 2 left and 2 above
   * the widget's last position, and the callback receives true only when the favorite handler
   * reports a click.
   */
  public static void handleIconClick(
      ServerEntryWidget widget, String address, double mouseX, double mouseY, Consumer<Boolean> onFavoriteChange) {
    if (widget.hasServerAddress()) return;

    CoreModule.CoreSettings settings = settingsProvider.get().getConfig();
    boolean isPinEnabled = settings.pinsEnabled && settings.pinButtonEnabled;

    int width = toWidth(widget.lastWidth);
    int height = toHeight(widget.lastHeight);

    if (ServerListManager.getInstance()
        .handleFavoriteClick(
            address, widget.lastX - 2, widget.lastY - 2, mouseX, mouseY, width, height, isPinEnabled)) {
      onFavoriteChange.accept(true);
    }
  }

  public static void drawIconFrame(String address, int x, int y, int width, int height) {
    // Needs both the enabled flag and a flag icon for the address. The border is drawn only when
    // the icon allows it and the config enables it.
    if (!settingsProvider.get().isEnabled3()) return;
    SpriteFrame icon = ServerListManager.getInstance().getFlagIcon(address);
    if (icon == null) return;

    RenderMatrices.pushStack();
    x = ServerIconRenderer.toX(x);
    y = toY(y);
    width = toWidth(width);
    height = toHeight(height);
    x = getIconX(x, width);
    y = getIconY(y, height);

    settingsProvider
        .get()
        .drawSprite(
            icon,
            x,
            y,
            16.0f,
            16.0f,
            icon.isBorderEnabled() && settingsProvider.get().getConfig().borderEnabled,
            settingsProvider.get().getConfig().borderColor.getDisplayRgb(),
            (float) settingsProvider.get().getConfig().borderOpacity);
    RenderMatrices.popStack();
  }

  public static void showIconTooltip(String address, int x, int y, int width, int height) {
    if (!settingsProvider.get().isEnabled3()) return;
    // The tooltip shows only while the current screen is a class_500, the address has a flag icon
    // and server details, and the mouse is over the 16x16 icon area.
    if (!(class_310.method_1551().field_1755 instanceof class_500)) return;
    if (ServerListManager.getInstance().getFlagIcon(address) == null) return;

    ServerDetails.Entry details = ServerListManager.getInstance().getServerDetails(address);
    if (details == null) return;

    double mouseX = MouseHelper.getScaledMouseX();
    double mouseY = MouseHelper.getScaledMouseY();
    if (!isIconHovered(toX(x), toY(y), toWidth(width), toHeight(height), mouseX, mouseY)) return;

    RenderMatrices.getDrawContext()
        .method_71274(
            Lists.transform(
                ServerListManager2.toTooltipLines(details), line -> ((class_2561) line).method_30937()),
            (int) mouseX,
            (int) mouseY);
  }

  public static void drawIconLabel(
      class_4267.class_4270 entry,
      String address,
      boolean isFilterActive,
      int x,
      int y,
      int width,
      int height) {
    // Skipped while a filter is active, when the address has no icon style, and when the entry
    // sits in a collapsed folder.
    if (isFilterActive) return;

    IconStyle iconData = ServerListManager.getInstance().getIcon(address);
    if (iconData == null) return;

    TextRange folderAtIcon = ServerListManager.getInstance().getFolderFor(entry);

    if (folderAtIcon != null && folderAtIcon.collapsed) {
      return;
    }

    int iconStartX = x;
    int iconStartY = y;
    int iconHeight = height;

    iconStartX = ServerIconRenderer.toX(iconStartX);
    iconStartY = toY(iconStartY);
    iconHeight = toHeight(iconHeight);

    // Inset slightly
    iconData.render(iconStartX + 1, iconStartY + 1 + iconHeight / 2);
  }

  public static void drawIconBadge(
      String address,
      boolean isFilterActive,
      int x,
      int y,
      int entryWidth,
      int entryHeight,
      boolean forceShow) {
    // The badge shows for favorites, or for any entry while the options check returns true or
    // forceShow is set.
    if (isFilterActive) return;

    boolean isFavorite = ServerListManager.getInstance().isFavorite(address);
    boolean isPinHovering =
        class_310.method_1551().field_1690.method_42446().method_41753() || forceShow;

    if (!(isFavorite || isPinHovering)) return;

    CoreModule.CoreSettings settings = settingsProvider.get().getConfig();
    boolean isPinEnabled = settings.pinsEnabled && settings.pinButtonEnabled;

    int entryX = x;
    int entryY = y;
    int entryWidth1 = entryWidth;
    int entryHeight1 = entryHeight;
    entryX = ServerIconRenderer.toX(entryX);
    entryY = toY(entryY) + 1;
    entryWidth1 = toWidth(entryWidth1);
    entryHeight1 = toHeight(entryHeight1);

    RenderMatrices.pushStack();
    // The origin moves to the entry's bottom-right corner (x+width-1, y+height-1, since y already
    // has +1 added), and the element spans -10..0 by -9..0 so that it ends at that corner.
    RenderMatrices.translate(entryX + entryWidth1 - 1, entryY - 2 + entryHeight1, 1);

    // When the pin button is enabled and showing, the badge moves 10 further left, beside the pin
    // button area.
    if (isPinEnabled && isPinHovering) {
      RenderMatrices.translate(-10, 0, 0);
    }

    // Favorites are tinted yellow and other entries white.
    int color = isFavorite ? Color.YELLOW.getRGB() : Color.WHITE.getRGB();
    TintedTextureRegion region = TintedTextureRegion.of(ServerListManager2.FAVORITE_ICON, color);

    class_310
        .method_1551()
        .method_1531()
        .method_4619(ServerListManager2.FAVORITE_ICON)
        .method_4527(true,false);

    PlacedElement resolvedElement = new PlacedElement(
        RenderLayer.WITH_CATEGORY, new Matrix4f(RenderMatrices.currentModelMatrix()), -10, -9, 0, 10, 9,
        ShapeStyle.ShapeStyleBuilder.defaults().setBackground(region).build());
    renderQueueProvider.get().renderElement(resolvedElement);
    RenderMatrices.popStack();
  }

  public static void drawIconTexture(String address, int startX, int startY, int width, int height) {
    // Needs icons enabled, a texture id for the address and a texture already registered under
    // that id; otherwise nothing is drawn.
    if (!settingsProvider.get().getConfig().iconsEnabled) return;

    class_2960 textureId = ServerListManager.getInstance().getIconTexture(address);
    if (textureId == null) return;

    FeatherTexture tex = ((TextureManagerAccessor) class_310.method_1551().method_1531()).getByPath().get(textureId);
    if (tex == null) {
      return;
    }


    RenderMatrices.pushStack();
    int x = startX, y = startY, w = width, h = height;
    // The texture is inset by 1 on every side. Example: a 32x32 box at (10,10) is drawn 30x30 at
    // (11,11).
    x = ServerIconRenderer.toX(x) + 1;
    y = toY(y) + 1;
    w = ServerIconRenderer.toWidth(w) - 2;
    h = toHeight(h) - 2;

    TintedTextureRegion region = TintedTextureRegion.of(textureId);
    PlacedElement resolvedElement =
        new PlacedElement(
            RenderLayer.WITH_CATEGORY,
            new Matrix4f(RenderMatrices.currentModelMatrix()),
            x,
            y,
            0,
            w,
            h,
            ShapeStyle.ShapeStyleBuilder.defaults()
                    .setBackground(region)
                    .build());
    renderQueueProvider.get().renderElement(resolvedElement);

    RenderMatrices.popStack();
  }

  /**
   * Tests a 16x16 box at the configured icon position, with inclusive edges. Example: x=0,
   * width=200 and the default placement give x from 36 to 52.
   */
  public static boolean isIconHovered(
      int x, int y, int entryWidth, int entryHeight, double mouseX, double mouseY) {

    int startX = getIconX(x, entryWidth);
    int startY = getIconY(y, entryHeight);
    int endX = startX + 16;
    int endY = startY + 16;

    return mouseX >= startX && mouseX <= endX && mouseY >= startY && mouseY <= endY;
  }

  /**
   * By default this returns x+36; with RIGHT it returns x+width+10, just past the entry's right
   * edge.
   */
  public static int getIconX(int x, int entryWidth) {
    int startX = x + 32 + 4;

    if (settingsProvider.get().getConfig().iconPlacement
        == CoreModule.CoreSettings.IconPlacement.RIGHT) {
      startX = x + entryWidth + 8 + 2;
    }
    return startX;
  }

  /**
   * By default this returns y+16; TOP gives y-2, and RIGHT centres the 16-high icon. Example:
   * y=100 and height=32 give 108, so the icon spans 108..124.
   */
  public static int getIconY(int y, int entryHeight) {
    int startY = y + 32 - 16;

    if (settingsProvider.get().getConfig().iconPlacement
        == CoreModule.CoreSettings.IconPlacement.TOP) {
      startY = y - 2;
    }

    if (settingsProvider.get().getConfig().iconPlacement
        == CoreModule.CoreSettings.IconPlacement.RIGHT) {
      startY = y + entryHeight / 2 - 8;
    }
    return startY;
  }

  /**
   * Returns its argument unchanged, as do toY, toWidth and toHeight.
   */
  public static int toX(int x) {
    return x;
  }

  public static int toY(int y) {
    return y;
  }

  public static int toWidth(int width) {
    return width;
  }

  public static int toHeight(int height) {
    return height;
  }
}
