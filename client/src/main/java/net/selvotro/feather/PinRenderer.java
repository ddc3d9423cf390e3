/*
 * Draws and hit-tests the server-list folder widgets: a pin button at the lower right of each
 * entry, a collapse pointer left of a folder's first entry, connector lines joining a folder's
 * entries, and a row of 32-pixel icons for a folder's members. The click handlers look the clicked
 * entry up in the ServerListManager singleton, find its folder range, and then create, extend,
 * remove or collapse that folder. Each render method pushes the matrix stack, positions and
 * scales, hands the Renderer a PlacedElement built on a copy of the current model matrix, then
 * pops.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2960;
import net.minecraft.class_4267;

import org.joml.Matrix4f;

public class PinRenderer {
    private static final class_2960 BUTTON_TEXTURE = Identifiers.wishId("textures/gui/icon/button.png");
    private static final class_2960 POINTER_TEXTURE = Identifiers.wishId("textures/gui/icon/pointer.png");
    private static final int BUTTON_SIZE = 6;
    private static final int ICON_INSET = 1;
    /**
     * get() is called on every draw, so no Renderer is fetched when the class initialises.
     */
    private static final Provider<Renderer> RENDERER_PROVIDER = GuiceServices.getProvider(Renderer.class);
    /**
     * Outline-only style for the hovered icon: no background, an overlay of -1 (the same int as
     * Color.WHITE.getRGB()) and a one-pixel border.
     */
    private static final ShapeStyle HIGHLIGHT_STYLE = ShapeStyle.ShapeStyleBuilder.defaults()
            .setBackground(null)
            .setOverlay(new SolidColor(-1))
            .setBorderWidth(1.0f)
            .setShadowRadius(0.0f)
            .build();

    /**
     * Hit-tests the 6-pixel pin box near the entry's lower right and edits the folder layout if it
     * is hit. Returns true whenever the box was hit, so the caller can consume the click. Example:
     * x=0, width=200, y=0, height=32 gives a box from (188, 26) to (194, 32), edges included.
     */
    public static boolean handlePinClick(class_4267.class_4270 entry, int x, int y, double mouseX, double mouseY, int width, int height) {
        int buttonLeft = x + width - 8 - 4;
        int buttonRight = buttonLeft + BUTTON_SIZE;
        int buttonTop = y + height - 8 + 2;
        int buttonBottom = buttonTop + BUTTON_SIZE;
        // getFolderAt returns null when this position belongs to no folder, and that case takes
        // the create branch below.
        int entryIndex = ServerListManager.getInstance().indexOfKey(entry);
        IndexRange folder = ServerListManager.getInstance().getFolderAt(entryIndex);
        // The double negations reduce to an inclusive range test on both axes.
        if (!(!(mouseX >= (double)buttonLeft) || !(mouseX <= (double)buttonRight)) && !(!(mouseY >= (double)buttonTop) || !(mouseY <= (double)buttonBottom))) {
            if (folder == null) {
                // Starts a one-entry folder whose begin and end are both this entry.
                ServerListManager.getInstance().createFolder(entryIndex, entryIndex);
            } else if (folder.collapsed) {
                // The pin of a collapsed folder dissolves it. The filter is then re-applied before
                // the entry rendering is refreshed.
                ServerListManager.getInstance().removeFolder(folder);
                ServerListManager.getInstance().applyFilter();
                ServerListManager.getInstance().updateEntryRendering();
            } else {
                // On an expanded folder, the pin adds this entry to it.
                ServerListManager.getInstance().addEntryToFolder(folder, entryIndex);
                ServerListManager.getInstance().updateEntryRendering();
            }
            return true;
        }
        return false;
    }

    /**
     * Toggles collapse when the click lands in the 8-pixel pointer box left of a folder's first
     * entry. Any other entry, or an entry outside every folder, returns false before the bounds
     * are checked. Example: x=20, y=0 gives a box from (7, 4) to (15, 12).
     */
    public static boolean handleFolderToggleClick(class_4267.class_4270 entry, int x, int y, double mouseX, double mouseY, int width, int height) {
        int buttonLeft = x - BUTTON_SIZE + 1 - 4 - 4;
        int buttonRight = buttonLeft + 8;
        int buttonTop = y + 8 - 4;
        int buttonBottom = buttonTop + 8;
        int entryIndex = ServerListManager.getInstance().indexOfKey(entry);
        IndexRange folder = ServerListManager.getInstance().getFolderAt(entryIndex);
        if (folder == null || entryIndex != folder.beginIndex) {
            return false;
        }
        if (mouseX >= (double)buttonLeft && mouseX <= (double)buttonRight && mouseY >= (double)buttonTop && mouseY <= (double)buttonBottom) {
            ServerListManager.getInstance().setFolderCollapsed(folder, !folder.collapsed);
            return true;
        }
        return false;
    }

    /**
     * Returns the folder index whose 32-pixel icon contains the mouse, or -1. Icons run left to
     * right from x every 34 pixels, leaving a 2-pixel gap, and the scan stops once an icon's
     * offset exceeds limit. Example: begin 5, x=100 and mouseX 170 put index 7 at offset 68,
     * spanning 168 to 200, so 7 is returned.
     */
    public static int findHoveredIndex(int x, int y, int mouseX, int mouseY, int limit, int rowHeight, IndexRange folder) {
        for (int i = folder.beginIndex; i <= folder.endIndex; ++i) {
            int offset = (i - folder.beginIndex) * 34;
            if (offset > limit) break;
            int entryX = x + offset;
            int entryRight = entryX + 32;
            int entryTop = y;
            int entryBottom = entryTop + 32;
            if (!(mouseX >= entryX) || !(mouseX <= entryRight) || !(mouseY >= entryTop) || !(mouseY <= entryBottom)) continue;
            return i;
        }
        return -1;
    }

    /**
     * Draws the pin at half scale, with its 16-unit quad ending at the anchor, so it covers the
     * 8x8 pixels above and left of (x + entrySize - 2, y - 2 + entryGap). A selected pin is
     * shifted, turned 45 degrees about the z axis and tinted red; otherwise it is white.
     */
    public static void renderButton(int x, int y, int entrySize, int entryGap, boolean selected) {
        RenderMatrices.pushStack();
        RenderMatrices.translate(x + entrySize - 2, y - 2 + entryGap, 1.0f);
        RenderMatrices.scale(0.5f, 0.5f, 1.0f);
        RenderMatrices.translate(-16.0f, -16.0f, 1.0f);
        if (selected) {
            RenderMatrices.translate(8.0f, -4.0f, 0.0f);
            RenderMatrices.rotateAxis(45.0f, 0.0f, 0.0f, 1.0f);
        }
        ShapeStyle style = Backgrounds.texture(BUTTON_TEXTURE, selected ? Color.RED.getRGB() : Color.WHITE.getRGB());
        // The current model matrix is copied into a new Matrix4f, so the element keeps this
        // transform after popStack restores the stack.
        RENDERER_PROVIDER.get().renderElement(new PlacedElement(RenderLayer.WITH_CATEGORY, new Matrix4f(RenderMatrices.currentModelMatrix()), 0.0f, 0.0f, 0.0f, 16.0f, 16.0f, style));
        RenderMatrices.popStack();
    }

    /**
     * Draws the collapse pointer at half scale, centred on x - 5 and ending at y + 16, so it spans
     * 8 by 8 pixels above that point. A selected pointer is moved down 16 units and rotated -90
     * degrees about the z axis.
     */
    public static void renderPointer(int x, int y, int entrySize, int entryGap, boolean selected) {
        RenderMatrices.pushStack();
        RenderMatrices.translate(x - BUTTON_SIZE + 1, y + 16, 1.0f);
        RenderMatrices.scale(0.5f, 0.5f, 1.0f);
        RenderMatrices.translate(-8.0f, -16.0f, 0.0f);
        if (selected) {
            RenderMatrices.translate(0.0f, 16.0f, 0.0f);
            RenderMatrices.rotateAxis(-90.0f, 0.0f, 0.0f, 1.0f);
        }
        RENDERER_PROVIDER.get().renderElement(new PlacedElement(RenderLayer.WITH_CATEGORY, new Matrix4f(RenderMatrices.currentModelMatrix()), 0.0f, 0.0f, 0.0f, 16.0f, 16.0f, Backgrounds.texture(POINTER_TEXTURE, -1)));
        RenderMatrices.popStack();
    }

    /**
     * Draws the one-pixel connector lines at x - 6 that join a folder's entries. While the folder
     * is expanded, its first and last entries get a 6-pixel horizontal tick at mid-height. If the
     * folder also has more than one entry, they get a half-length vertical stub running down from
     * the first entry's middle or up from the last's. Middle entries always get one full vertical
     * line.
     */
    public static void renderFolderLines(int x, int y, int width, int height, IndexRange range, int entryIndex) {
        RenderMatrices.pushStack();
        boolean drawPin = range.beginIndex == entryIndex || range.endIndex == entryIndex;
        // The line overshoots the row by 2 pixels above and below. Example: height 32 gives
        // pinHeight 36 and centerY y + 16, so a middle entry's line spans y - 2 to y + 34.
        int pinHeight = height + 4;
        int centerY = y + height / 2;
        Matrix4f matrix = RenderMatrices.currentModelMatrix();
        PlacedElement.PlacedElementBuilder builder = new PlacedElement.PlacedElementBuilder();
        // The builder is reused: each build() reads whatever position and size were last set, so
        // every branch sets all four before it builds.
        builder.setMatrix(new Matrix4f(matrix)).setState(Backgrounds.solidColor(-1)).setKey(RenderLayer.WITH_CATEGORY).setZ(0.0f);
        if (drawPin) {
            if (!range.collapsed) {
                builder.setX(x - 6);
                builder.setY((float)centerY - 0.5f);
                builder.setWidth(6.0f);
                builder.setHeight(1.0f);
                RENDERER_PROVIDER.get().renderElement(builder.build());
            }
            // A single-entry folder has begin equal to end, so it gets only the tick.
            if (range.beginIndex != range.endIndex && !range.collapsed) {
                if (range.beginIndex == entryIndex) {
                    builder.setX(x - 6);
                    builder.setY(centerY);
                    builder.setWidth(1.0f);
                    builder.setHeight((float)pinHeight / 2.0f);
                    RENDERER_PROVIDER.get().renderElement(builder.build());
                } else {
                    builder.setX(x - 6);
                    builder.setY((float)centerY - (float)pinHeight / 2.0f);
                    builder.setWidth(1.0f);
                    builder.setHeight((float)pinHeight / 2.0f);
                    RENDERER_PROVIDER.get().renderElement(builder.build());
                }
            }
        } else {
            builder.setX(x - 6);
            builder.setY((float)centerY - (float)pinHeight / 2.0f);
            builder.setWidth(1.0f);
            builder.setHeight(pinHeight);
            RENDERER_PROVIDER.get().renderElement(builder.build());
        }
        RenderMatrices.popStack();
    }

    /**
     * Draws a folder's member icons in a row, with the same 34-pixel spacing and cut-off as
     * findHoveredIndex, and outlines the icon under the mouse when hoverEnabled is set. Both loops
     * also stop at the end of the manager's entry list, so a folder range that runs past it is cut
     * short.
     */
    public static void renderEntries(int x, int y, int mouseX, int mouseY, int maxX, int rowHeight, IndexRange folder, boolean hoverEnabled) {
        List<SequencedRequest> entries = ServerListManager.getInstance().getEntries();
        int hoveredIndex = -1;
        if (hoverEnabled) {
            // This first pass only finds the hovered index, so that the second pass can draw the
            // highlight straight after that icon.
            for (int index = folder.beginIndex; index <= folder.endIndex && index < entries.size(); ++index) {
                int offset = (index - folder.beginIndex) * 34;
                if (offset > maxX) break;
                int entryX = x + offset;
                int entryRight = entryX + 32;
                int entryTop = y;
                int entryBottom = entryTop + 32;
                if (!(mouseX >= entryX) || !(mouseX <= entryRight) || !(mouseY >= entryTop) || !(mouseY <= entryBottom)) continue;
                hoveredIndex = index;
                break;
            }
        }
        for (int index = folder.beginIndex; index <= folder.endIndex && index < entries.size(); ++index) {
            int offset = (index - folder.beginIndex) * 34;
            if (offset > maxX) break;
            int entryX = x + offset;
            SequencedRequest request = entries.get(index);
            // The icon id comes from the entry's attached server-list info through the
            // ServerEntryInfoHolder cast, so an entry type without that interface fails with a
            // ClassCastException.
            class_2960 id = ((ServerEntryInfoHolder)entries.get(index).type).feather$getServerlistEntryInfo().loadIcon(request.type.method_20133());
            RENDERER_PROVIDER.get().renderElement(new PlacedElement(RenderLayer.WITH_CATEGORY, new Matrix4f(RenderMatrices.currentModelMatrix()), entryX, y, 0.0f, 32.0f, 32.0f, Backgrounds.texture(id, -1)));
            if (index != hoveredIndex) continue;
            // The highlight is drawn after the icon with the same bounds, so the outline sits on
            // top.
            RENDERER_PROVIDER.get().renderElement(new PlacedElement(RenderLayer.WITH_CATEGORY, new Matrix4f(RenderMatrices.currentModelMatrix()), entryX, y, 0.0f, 32.0f, 32.0f, HIGHLIGHT_STYLE));
        }
    }
}
