/*
 * Static helpers that draw per-entry overlays in the server list. Entries with a server address
 * get the pin icon, hover hint and save or pinned tooltips. Entries without one get folder
 * pointers, folder lines and the pin button when dragging and folders are both enabled.
 * renderServerFolder draws a collapsed folder in place of the entry, using the drag offset while
 * the entry is being dragged. Positions come from the widget's last recorded x, y, width and
 * height.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.List;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4267;
import net.minecraft.class_500;
import net.minecraft.class_5481;

import org.joml.Matrix4f;

/** Draws save icon, tooltips, folders, etc. for server entries. */
public class ServerEntryOverlays {
  private static final Provider<Renderer> renderQueueProvider =
      GuiceServices.getProvider(Renderer.class);
  /**
   * Shared style for the 8x8 pin icon: the save icon texture with an opaque white tint.
   */
  private static final ShapeStyle borderTexture =
      Backgrounds.texture(ServerlistMetadataHandler.saveIcon, 0xFFFFFFFF);

  private static final ValueHolder<CoreModule> settingsProvider =
      ModuleRegistry2.lazy(CoreModule.class);

  public static void renderEntryOverlay(
      class_4267.class_4270 entry, ServerEntryWidget widget, boolean isSelected) {
    showSaveTooltip(widget);
  }

  public static void renderEntryOverlays(
      class_4267.class_4270 entry, ServerEntryWidget widget, boolean isSelected) {
    // Add bookmark icon to bottom right
    renderPinIcon(widget, isSelected);
    renderHoverHint(widget);
    renderPinOverlays(entry, widget, isSelected);
  }

  /**
   * Returns true only when the entry begins a collapsed folder that was drawn here, and false for
   * entries outside a folder or in an expanded one. The try/finally pops the profiler group on
   * every return path.
   */
  public static boolean renderServerFolder(ServerEntryWidget widget, class_4267.class_4270 entry) {
    Profiler.pushGroup("MixinOnlineServerEntry::feather$serverFolderRenderOverride");

    try {
      IndexRange folder = ServerListManager.getInstance().getFolder(entry);
      if (folder == null) return false;
      if (!folder.collapsed) return false;

      CoreModule settings = settingsProvider.getValue();

      CoreModule.CoreSettings formatSettings = settings.getConfig();

      double mouseX = MouseHelper.getScaledMouseX();
      double mouseY = MouseHelper.getScaledMouseY();
      // While the entry is dragged, it is drawn at the mouse-driven offset; otherwise the offset
      // is zero.
      ServerEntryWidget.Offset offset =
          ServerListClickHandler.isDragged(entry)
              ? widget.getDragOffset(mouseX, mouseY)
              : ServerEntryWidget.Offset.ZERO;

      PinRenderer.renderEntries(
          (int) (widget.lastX + offset.x) + 1,
          (int) (widget.lastY + offset.y) + 1,
          (int) mouseX,
          (int) mouseY,
          widget.lastWidth,
          widget.lastHeight,
          folder,
          !ServerEntryWidget.dragging && formatSettings.serverFolderClickJoin);
      return true;
    } finally {
      Profiler.popGroup("MixinOnlineServerEntry::feather$serverFolderRenderOverride");
    }
  }

  public static void renderHoverHint(ServerEntryWidget widget) {
    if (!widget.hasServerAddress()) return;

    // The hint box is widened by 1 on every side. Example: lastY=50 and lastHeight=30 give
    // hintY=49 and hintHeight=32, so the pin is drawn at y=65.
    int hintX = widget.lastX - 1;
    int hintY = widget.lastY - 1;
    int hintHeight = widget.lastHeight + 2;

    PinIcon.WHITE_PIN.render(GraphicsMatrixStack.of(RenderMatrices.getDrawContext()), hintX, hintY + hintHeight / 2);
  }

  public static void showPinnedTooltip(ServerEntryWidget widget, boolean isSelecting) {
    if (widget.hasServerAddress() && isSelecting) {
      // Casts the current screen to class_500, so this must only run while that screen is open. It
      // returns early if a tooltip is already set, leaving that tooltip in place.
      class_500 screen = (class_500) class_310.method_1551().field_1755;
      if (((TooltipAccessor) screen).feather$getTooltip() != null) return; // Skip if tooltip exists
      class_332 context = RenderMatrices.getDrawContext();

      List<class_5481> components = Arrays.asList(TextUtil.translatable("feather.modules.core.pinnedEntryTooltip").method_30937());

      double mouseX = MouseHelper.getScaledMouseX();
      double mouseY = MouseHelper.getScaledMouseY();
      context.method_71274(components, (int) mouseX, (int) mouseY);
    }
  }

  public static void renderPinIcon(ServerEntryWidget widget, boolean isSelecting) {
    if (!widget.hasServerAddress()) {
      return;
    }

    // The icon is drawn while the options check returns true or the entry is selected.
    boolean isHovering = class_310.method_1551().field_1690.method_42446().method_41753() || isSelecting;

    if (!isHovering) {
      return;
    }

    int x = widget.lastX;
    int y = widget.lastY;
    int width = widget.lastWidth;
    int height = widget.lastHeight;

    RenderMatrices.pushStack();
    // Moves forward by 1 on z, keeping the icon in front of the entry.
    RenderMatrices.translate(0, 0, 1);
    PlacedElement resolvedElement =
        new PlacedElement(
            RenderLayer.WITH_CATEGORY,
            new Matrix4f(RenderMatrices.currentModelMatrix()),
            x + width - 8 - 2,
            y + height - 8 - 2,
            0,
            8,
            8,
            borderTexture);
    renderQueueProvider.get().renderElement(resolvedElement);
    RenderMatrices.popStack();
  }

  public static void renderPinOverlays(
      class_4267.class_4270 entry, ServerEntryWidget widget, boolean isSelecting) {
    if (widget.hasServerAddress()) {
      return;
    }

    CoreModule settings = settingsProvider.getValue();

    CoreModule.CoreSettings formatSettings = settings.getConfig();
    // Folder overlays need both server dragging and server folders enabled.
    if (!formatSettings.serverDrag || !formatSettings.serverFolders) return;

    int entryIndex = ServerListManager.getInstance().indexOfKey(entry);
    IndexRange folder = ServerListManager.getInstance().getFolderAt(entryIndex);

    boolean hasFolder = folder != null;
    boolean isHovering = class_310.method_1551().field_1690.method_42446().method_41753() || isSelecting;

    int x = widget.lastX;
    int y = widget.lastY;
    int width = widget.lastWidth;
    int height = widget.lastHeight;

    if (hasFolder) {
      // The folder pointer is drawn only on the folder's first entry; folder lines are drawn on
      // every entry in it.
      if (entryIndex == folder.beginIndex) {
        PinRenderer.renderPointer(x, y, width, height, folder.collapsed);
      }
      PinRenderer.renderFolderLines(x, y, width, height, folder, entryIndex);
    }

    if (isHovering) {
      PinRenderer.renderButton(x, y, width, height, hasFolder);
    }
  }

  public static void showSaveTooltip(ServerEntryWidget widget) {
    if (!widget.hasServerAddress()) return;
    int x = widget.lastX;
    int y = widget.lastY;

    double mouseX = MouseHelper.getScaledMouseX();
    double mouseY = MouseHelper.getScaledMouseY();

    // The tooltip shows only while the mouse is inside the pin button bounds.
    if (!PinButtonBounds.isPinButtonHovered(x, y, widget.lastWidth, widget.lastHeight, mouseX, mouseY))
      return;

    class_500 screen = (class_500) class_310.method_1551().field_1755;
    class_332 context = RenderMatrices.getDrawContext();
    List<class_5481> components =
        Arrays.asList(TextUtil.translatable("feather.modules.core.savePinnedEntryTooltip").method_30937());
    context.method_71274(components, (int) mouseX, (int) mouseY);
  }
}
