/*
 * Folder row that adds, on top of PackEntry's tile and text, a small grid of the icons of the
 * packs in that folder, anchored at the row's bottom-right corner. The pack count comes from the
 * given collection. Icons go through one shared FontSet texture holder and a private BufferSource,
 * which is flushed after each icon and again after the loop.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.Collection;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_5369;

public class PackFolderEntry extends PackEntry {

    private static final class_2960 FOLDER_ICON = Identifiers.of("textures/gui/packorganizer/folder.png");

    private static final int ICON_WIDTH = 25;
    private static final int ICON_HEIGHT = 19;
    private static final int MAX_ROWS = 2;

    protected final BufferSource vertexBuffer = new BufferSource();
    protected final Collection<class_5369.class_5371> packs;
    private final FontSet iconTexture = new FontSet("resourcepack_icon", RenderTypes.textured());

    public PackFolderEntry(final PackListWidget packList,
                           final PackSelectionHost owner,
                           final Path path,
                           final int folderCount,
                           final Collection<class_5369.class_5371> packs) {
        // Passes packs.size() as the pack count, so the collection must not be null.
        super(packList, owner, path, folderCount, packs.size());
        this.packs = packs;
    }

    @Override
    public void method_25343(class_332 pose, int index, int yy, int xx, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
        super.method_25343(pose, index, yy, xx, entryWidth, entryHeight, mouseX, mouseY, hovered, tickDelta);

        // Icons are square at a quarter of the row height, and each cell adds a 1-pixel gap; with
        // height 36 and width 220 the icons are 9x9 and maxColumns = 220/2/10 = 11.
        int imageHeight = entryHeight / 4;
        int imageWidth = imageHeight;
        int maxColumns = entryWidth / 2 / (imageWidth + 1);
        int count = 0;

        for (class_5369.class_5371 pack : packs) {
            // Despite its name, column is the row index: packs fill maxColumns per row and stop
            // after MAX_ROWS rows, so at most 2*maxColumns icons show. A row narrow enough to make
            // maxColumns 0 makes this division throw ArithmeticException.
            int column = count / maxColumns;

            if (column +  1 > MAX_ROWS) {
                break;
            }

            // Cells run right to left, then bottom to top; with 9-pixel icons the first pack sits
            // at (xx+entryWidth-20, yy+entryHeight-10) and the next one 10 pixels further left.
            this.drawPackIcon(
                    xx + entryWidth - (imageWidth + 1) * (count % maxColumns + 1) - imageWidth - 1,
                    yy + entryHeight - (imageHeight + 1) * column - imageHeight - 1,
                    pack.method_30286(),
                    imageWidth,
                    imageHeight
            );

            ++count;
        }

        this.vertexBuffer.endAllBatches();
    }

    protected void drawPackIcon(int xx, int yy, class_2960 iconId, int imageWidth, int imageHeight) {
        // Points the shared texture holder at this pack's icon, and the flush at the end of this
        // method issues the quad before the next call swaps the texture.
        this.iconTexture.getTextureHolder().setTexture(iconId);
        RenderUtil.textureBatch.drawQuad(
                this.vertexBuffer.getBuffer2(this.iconTexture),
                xx,
                yy,
                -7000.0F,
                imageWidth,
                imageHeight,
                0.0F,
                0.0F,
                32,
                32,
                32.0F,
                32.0F,
                -1
        );

        this.vertexBuffer.endAllBatches();
    }

    @Override
    protected class_2960 getIconTexture(){
        return FOLDER_ICON;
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
    protected boolean isRootFolder() {
        // Folder rows are never treated as the resource-packs root, whatever their path.
        return false;
    }
}
