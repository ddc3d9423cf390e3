/*
 * Draws and hit-tests the folder controls of the server list: a toggle button at each entry's
 * bottom-right, a collapse arrow left of a folder's first entry, a connector line along the left
 * edge, and a row of 32-pixel server icons for folder contents. Folder state lives in the
 * ServerListManager singleton. The click methods look up an entry's index and folder there and
 * change them, while the render methods only submit rectangles to the GUI render manager. Hit
 * boxes are computed from the same row coordinates the render methods receive, so both must be
 * called with matching values.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2960;
import net.minecraft.class_4267;

public class ServerFolderRenderer {

   private static final class_2960 BUTTON_TEXTURE = Identifiers.wishId("textures/gui/icon/button.png");
   private static final class_2960 POINTER_TEXTURE = Identifiers.wishId("textures/gui/icon/pointer.png");
   private static final int SLOT_MARGIN = 6;
   private static final int LINE_WIDTH = 1;
   /**
    * get() is called on each draw, so the render manager is fetched when drawing rather than
    * stored.
    */
   private static final Provider<MinecraftGuiRenderManager> RENDERER_PROVIDER = GuiceServices.getProvider(MinecraftGuiRenderManager.class);
   /**
    * Hover outline: no fill, with a 1-pixel square-cornered border in colour -1.
    */
   private static final BoxStyle HOVER_STYLE = BoxStyle.BoxStyleBuilder.obtain()
      .setBackground(null)
      .setBorderBrush(new SolidColor(-1))
      .setBorderThickness(1.0F)
      .setCornerRadius(0.0F)
      .build();

   /**
    * Hit-tests a 6 by 6 box near the entry's bottom-right corner, edges included; for lastX 0,
    * width 100, lastY 0 and height 32 it spans x 88 to 94 and y 26 to 32. A hit on an entry with
    * no folder creates a one-entry folder at its index. A hit on a collapsed folder removes it and
    * reapplies the filter. Otherwise the entry is added to the folder. Every hit returns true.
    */
   public static boolean isFolderToggleClicked(
      class_4267.class_4270 entry,
      int lastX,
      int lastY,
      double x,
      double y,
      int width,
      int height
   ) {
      int xMin = lastX + width - 8 - 4;
      int xMax = xMin + 6;
      int yMin = lastY + height - 8 + 2;
      int yMax = yMin + 6;
      int index = ServerListManager.getInstance().indexOfKey(entry);
      IndexRange folder = ServerListManager.getInstance().getFolderAt(index);
      if (x >= xMin && x <= xMax && y >= yMin && y <= yMax) {
         if (folder == null) {
            ServerListManager.getInstance().createFolder(index, index);
         } else if (folder.collapsed) {
            ServerListManager.getInstance().removeFolder(folder);
            ServerListManager.getInstance().applyFilter();
            ServerListManager.getInstance().updateEntryRendering();
         } else {
            ServerListManager.getInstance().addEntryToFolder(folder, index);
            ServerListManager.getInstance().updateEntryRendering();
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Only the first entry of a folder has an arrow, so all other entries return false. The 8 by 8
    * box runs from lastX - 13 to lastX - 5 and from lastY + 4 to lastY + 12, and a hit flips the
    * folder's collapsed flag.
    */
   public static boolean isFolderArrowClicked(
      class_4267.class_4270 entry,
      int lastX,
      int lastY,
      double x,
      double y,
      int width,
      int height
   ) {
      int xMin = lastX - 6 + 1 - 4 - 4;
      int xMax = xMin + 8;
      int yMin = lastY + 8 - 4;
      int yMax = yMin + 8;
      int index = ServerListManager.getInstance().indexOfKey(entry);
      IndexRange folder = ServerListManager.getInstance().getFolderAt(index);
      if (folder != null && index == folder.beginIndex) {
         if (x >= xMin && x <= xMax && y >= yMin && y <= yMax) {
            ServerListManager.getInstance().setFolderCollapsed(folder, !folder.collapsed);
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Icons are 32 pixels wide on a 34-pixel pitch. With lastX 10 and x 50, the second icon (offset
    * 34, spanning 44 to 76) is returned. The scan stops once an icon's offset exceeds width, and
    * -1 means no icon was hit.
    */
   public static int findHoveredIndex(int lastX, int lastY, int x, int y, int width, int height, IndexRange folder) {
      for (int i = folder.beginIndex; i <= folder.endIndex; i++) {
         int offset = (i - folder.beginIndex) * 34;
         if (offset > width) {
            break;
         }

         int xMin = lastX + offset;
         int xMax = xMin + 32;
         int yMin = lastY;
         int yMax = yMin + 32;
         if (x >= xMin && x <= xMax && y >= yMin && y <= yMax) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Draws a 16-unit icon at half scale, so it covers 8 by 8 pixels from x + width - 10 to x +
    * width - 2, and likewise on y. Inside a folder the icon is shifted, rotated by 45 and tinted
    * red instead of white.
    */
   public static void renderFolderButton(ZLayerMatrixStack matrixStack, int x, int y, int width, int height, boolean inFolder) {
      matrixStack.pushMatrix();
      matrixStack.nextZLayer();
      matrixStack.translate(width + x - 2, y - 2 + height);
      matrixStack.scale(0.5F, 0.5F);
      matrixStack.translate(-16.0F, -16.0F);
      if (inFolder) {
         matrixStack.translate(8.0F, -4.0F);
         matrixStack.rotate(45.0F);
      }

      BoxStyle folderButtonStyle = IconFactory.textureIcon(BUTTON_TEXTURE, !inFolder ? Color.WHITE.getRGB() : Color.RED.getRGB());
      RENDERER_PROVIDER.get().submitRect(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, matrixStack.createTransform(), 0.0F, 0.0F, 0.0F, 16.0F, 16.0F, folderButtonStyle));
      matrixStack.popMatrix();
   }

   /**
    * Also drawn as a 16-unit icon at half scale, so it spans x - 9 to x - 1 and y + 8 to y + 16.
    * When collapsed it is moved down 16 units and rotated by -90 before drawing.
    */
   public static void renderFolderArrow(ZLayerMatrixStack matrixStack, int x, int y, int width, int height, boolean isCollapsed) {
      matrixStack.pushMatrix();
      matrixStack.nextZLayer();
      matrixStack.translate(x - 6 + 1, y + 16);
      matrixStack.scale(0.5F, 0.5F);
      matrixStack.translate(-8.0F, -16.0F);
      if (isCollapsed) {
         matrixStack.translate(0.0F, 16.0F);
         matrixStack.rotate(-90.0F);
      }

      RENDERER_PROVIDER.get()
         .submitRect(
            new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, matrixStack.createTransform(), 0.0F, 0.0F, 0.0F, 16.0F, 16.0F, IconFactory.textureIcon(POINTER_TEXTURE, -1))
         );
      matrixStack.popMatrix();
   }

   /**
    * Draws the folder connector at x - 6, relative to the row's vertical centre. At the first or
    * last entry of an expanded folder, a 6-pixel horizontal tick runs from the line to x. With
    * more than one entry, the first entry also gets a half line downward and the last a half line
    * upward. Middle entries get a full line of height + 4, so for height 32 it spans y - 2 to y +
    * 34 around the centre at y + 16.
    */
   public static void renderFolderBorder(ZLayerMatrixStack matrixStack, int x, int y, int width, int height, IndexRange folder, int pos) {
      matrixStack.pushMatrix();
      boolean atEnd = folder.beginIndex == pos || folder.endIndex == pos;
      int rectLength = height + 4;
      int originX = x;
      int originY = y + height / 2;
      // One builder is reused for every rectangle. Each submit first overwrites position and size,
      // while transform, style, state and z keep the values set here.
      BackgroundRenderCommand.Builder rectBuilder = new BackgroundRenderCommand.Builder();
      rectBuilder
         .setTransform(matrixStack.createTransform())
         .setStyle(IconFactory.solidColorIcon(-1))
         .setRectState(RenderState.OPAQUE_BLEND)
         .setZ(0.0F);
      if (atEnd) {
         if (!folder.collapsed) {
            rectBuilder.setX(originX - 6);
            rectBuilder.setY(originY - 0.5F);
            rectBuilder.setWidth(6.0F);
            rectBuilder.setHeight(1.0F);
            RENDERER_PROVIDER.get().submitRect(rectBuilder.build());
         }

         if (folder.beginIndex != folder.endIndex && !folder.collapsed) {
            if (folder.beginIndex == pos) {
               rectBuilder.setX(originX - 6);
               rectBuilder.setY(originY);
               rectBuilder.setWidth(1.0F);
               rectBuilder.setHeight(rectLength / 2.0F);
               RENDERER_PROVIDER.get().submitRect(rectBuilder.build());
            } else {
               rectBuilder.setX(originX - 6);
               rectBuilder.setY(originY - rectLength / 2.0F);
               rectBuilder.setWidth(1.0F);
               rectBuilder.setHeight(rectLength / 2.0F);
               RENDERER_PROVIDER.get().submitRect(rectBuilder.build());
            }
         }
      } else {
         rectBuilder.setX(originX - 6);
         rectBuilder.setY(originY - rectLength / 2.0F);
         rectBuilder.setWidth(1.0F);
         rectBuilder.setHeight(rectLength);
         RENDERER_PROVIDER.get().submitRect(rectBuilder.build());
      }

      matrixStack.popMatrix();
   }

   /**
    * First finds the hovered icon, using the same 34-pixel pitch as findHoveredIndex, but only
    * when renderIndividual is set; without it no outline is drawn. Then it draws icons until it
    * reaches the folder end, the entry count or the available width, whichever comes first, and
    * outlines the hovered icon with HOVER_STYLE on the same rectangle.
    */
   public static void renderFolderEntries(
      ZLayerMatrixStack matrixStack, int lastX, int lastY, int x, int y, int width, int height, IndexRange folder, boolean renderIndividual
   ) {
      List<SequencedRequest> onlineEntries = ServerListManager.getInstance().getEntries();
      int hoveredIndex = -1;
      if (renderIndividual) {
         for (int i = folder.beginIndex;
            i <= folder.endIndex && i < onlineEntries.size();
            i++
         ) {
            int offset = (i - folder.beginIndex) * 34;
            if (offset > width) {
               break;
            }

            int xMin = lastX + offset;
            int xMax = xMin + 32;
            int yMin = lastY;
            int yMax = yMin + 32;
            if (x >= xMin && x <= xMax && y >= yMin && y <= yMax) {
               hoveredIndex = i;
               break;
            }
         }
      }

      for (int iii = folder.beginIndex;
         iii <= folder.endIndex && iii < onlineEntries.size();
         iii++
      ) {
         int offset = (iii - folder.beginIndex) * 34;
         if (offset > width) {
            break;
         }

         SequencedRequest fOnlineEntry = onlineEntries.get(iii);
         // The icon comes from the info object reached through the accessor on the entry's type,
         // looked up by that type's method_20133 value.
         ServerIconManager entryInfo = ((ServerEntryInfoAccessor)onlineEntries.get(iii).type).feather$getServerlistEntryInfo();
         class_2960 location = entryInfo.getServerIcon(fOnlineEntry.type.method_20133());
         RENDERER_PROVIDER.get()
            .submitRect(
               new BackgroundRenderCommand(
                  RenderState.OPAQUE_BLEND,
                  matrixStack.createTransform(),
                  lastX + offset,
                  lastY,
                  0.0F,
                  32.0F,
                  32.0F,
                  IconFactory.textureIcon(location, -1)
               )
            );
         if (iii == hoveredIndex) {
            RENDERER_PROVIDER.get()
               .submitRect(
                  new BackgroundRenderCommand(
                     RenderState.OPAQUE_BLEND,
                     matrixStack.createTransform(),
                     lastX + offset,
                     lastY,
                     0.0F,
                     32.0F,
                     32.0F,
                     HOVER_STYLE
                  )
               );
         }
      }
   }
}
