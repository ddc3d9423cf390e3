/*
 * Shows a folder row in the pack organizer list. PackEntry draws the normal row first, then small
 * thumbnails of the folder's packs are overlaid in the right half. They fill at most two rows,
 * starting from the bottom-right corner. The pack count passed up is the size of the packs
 * collection. Clicking this entry always populates with false, whatever the path is.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.Collection;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_5369;

public class FolderEntry extends PackEntry {
    private static final class_2960 FOLDER_TEXTURE = Identifiers.modId("textures/gui/packorganizer/folder.png");
    private static final int ICON_WIDTH = 25;
    private static final int ICON_HEIGHT = 19;
    private static final int PADDING = 2;
    protected final RenderBufferSource buffers = new RenderBufferSource();
    protected final Collection<class_5369.class_5371> packs;
    /**
     * One render type is shared by every thumbnail, and drawFolderIcon swaps its texture before
     * each draw.
     */
    private final FeatherRenderType icon = new FeatherRenderType(
            "resourcepack_icon",
            LegacyRenderPipelines.getTexturedBuilder()
    );

    public FolderEntry(
            PackListWidget listWidget,
            SelectionListHost populator,
            Path path,
            int folderCount,
            Collection<class_5369.class_5371> packs
    ) {
        super(listWidget, populator, path, folderCount, packs.size());
        this.packs = packs;
    }

    @Override
    public void method_25343(
            class_332 graphics,
            int mouseX,
            int mouseY,
            boolean hovered,
            float partialTick
    ) {
        int x = this.method_46426();
        int y = this.method_46427();
        int width = this.method_25368();
        int height = this.method_25364();

        super.method_25343(
                graphics,
                mouseX,
                mouseY,
                hovered,
                partialTick
        );

        // Thumbnails are square, a quarter of the row height. Columns are counted over half the
        // row width. With height 36 and width 220, the icons are 9 px and there are 110 / 10 = 11
        // columns, so at most 22 thumbnails are drawn.
        int iconWidth = height / 4;
        int iconHeight = iconWidth;
        int columns = (width / 2) / (iconWidth + 1);
        int index = 0;

        // At most two rows of pack icons, filled from the bottom right
        for (var resourcePack : packs) {
            int row = index / columns;

            // Indexes past the second row end the loop, so any further packs are not drawn.
            if (row + 1 > 2) {
                break;
            }

            // Each slot is 1 px wider than the icon, and 1 px of margin is kept from the right and
            // bottom edges. With 9 px icons, index 0 lands at x + width - 20 and y + height - 10.
            // Index 11 (row 1) sits 10 px higher.
            this.drawFolderIcon(
                    x + width - (iconWidth + 1) * (index % columns + 1) - iconWidth - 1,
                    y + height - (iconHeight + 1) * row - iconHeight - 1,
                    resourcePack.method_30286(),
                    iconWidth,
                    iconHeight
            );

            ++index;
        }

        // Flushes anything still buffered after the loop.
        this.buffers.endBatch();
    }

    protected void drawFolderIcon(
            int x,
            int y,
            class_2960 texture,
            int width,
            int height
    ) {
        var renderState = this.icon.getRenderState();

        // The texture is set on the shared state right before this icon's quad is buffered. That
        // makes each quad pair with its own pack texture.
        renderState.setTexture(texture);
        // Uses the whole 32x32 texture from UV 0,0, scaled into the given size and tinted opaque
        // white.
        GuiRenderer.RectRenderer.drawRectBufferedAt(
                this.buffers.getBuffer3(this.icon),
                x,
                y,
                -7000.0f,
                width,
                height,
                0.0f,
                0.0f,
                32,
                32,
                32.0f,
                32.0f,
                0xFFFFFFFF
        );
        // Flushes right after each icon, before the next call changes the shared texture again.
        this.buffers.endLastBatch();
    }

    @Override
    protected class_2960 getIconTexture() {
        return FOLDER_TEXTURE;
    }

    @Override
    protected int getIconWidth() {
        return ICON_WIDTH;
    }

    @Override
    protected int getIconHeight() {
        return ICON_HEIGHT;
    }

    @Override
    protected boolean shouldPopulate() {
        // Overrides the pack-folder check, so a click always passes false to populate.
        return false;
    }
}
