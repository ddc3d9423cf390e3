/*
 * Draws a folder entry in a pack list and overlays small icons of the packs it holds in its
 * bottom-right corner. After the base entry renders, icons are placed right to left and bottom to
 * top, in at most two rows. All icons share a single render type whose sampler is switched to each
 * pack's texture before that pack is drawn. The buffered draws are flushed once, after the loop.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.Collection;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_5369;

public class ResourcePackIconList extends FolderListEntry {
    private static final class_2960 folderTexture = Identifiers.wishId("textures/gui/packorganizer/folder.png");
    private static final int ITEM_HEIGHT = 25;
    private static final int ITEM_WIDTH = 19;
    private static final int MAX_ROWS = 2;

    protected final BufferSource bufferSource = new BufferSource();
    protected final Collection<class_5369.class_5371> packs;
    private final NamedRenderType packIcon = new NamedRenderType("resourcepack_icon", RenderPipelines.getQuadColored());

    public ResourcePackIconList(PackSearchList parent, ListPopulator populator, Path folder, int folders, Collection<class_5369.class_5371> packs) {
        super(parent, populator, folder, folders, packs.size());
        this.packs = packs;
    }

    @Override
    public void method_25343(class_332 poseStack, int mouseX, int mouseY, boolean isMouseOver, float partialTick) {
        int left = this.method_46426();
        int top = this.method_46427();
        int width = this.method_25368();
        int height = this.method_25364();
        super.method_25343(poseStack, mouseX, mouseY, isMouseOver, partialTick);
        // Icons are square and a quarter of the entry height, with a 1-pixel gap between them;
        // only half the entry width is used per row.
        int iconWidth = height / 4;
        int iconHeight = iconWidth;
        int rowSize = width / 2 / (iconWidth + 1);
        ZLayerMatrixStack MatrixStack = GraphicsMatrixStack.of(poseStack);
        int iter = 0;

        for(class_5369.class_5371 entry : this.packs) {
            // For example, with width 200 and height 40: iconWidth is 10 and rowSize is 100 / 11 =
            // 9, so at most 18 icons are drawn.
            int row = iter / rowSize;
            if (row + 1 > 2) {
                break;
            }

            // Column 0 is at the right edge and row 0 at the bottom. In the example above, the
            // first icon goes at (left + 178, top + 29) and the second 11 pixels to its left.
            this.drawPackIcon(MatrixStack, left + width - (iconWidth + 1) * (iter % rowSize + 1) - iconWidth - 1, top + height - (iconHeight + 1) * row - iconHeight - 1, entry.method_30286(), iconWidth, iconHeight);
            ++iter;
        }

        // One flush after the loop sends all queued icon quads together.
        this.bufferSource.endAllBatches();
    }

    private void drawPackIcon(ZLayerMatrixStack matrixStack, int left, int top, class_2960 icon, int iconWidth, int iconHeight) {
        this.packIcon.getProgramData().setSamplerLocation(icon);
        // The whole 32×32 texture is drawn, scaled to the icon size, at a fixed depth of -7000.
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(this.bufferSource.getBuffer2(this.packIcon), matrixStack.createTransform(), left, top, -7000.0F, iconWidth, iconHeight, 0.0F, 0.0F, 32, 32, 32.0F, 32.0F, -1);
    }

    @Override
    protected class_2960 getIcon() {
        return folderTexture;
    }

    @Override
    protected int getIconWidth() {
        return 25;
    }

    @Override
    protected int getIconHeight() {
        return ITEM_WIDTH;
    }

    @Override
    protected boolean isValid() {
        return false;
    }
}
