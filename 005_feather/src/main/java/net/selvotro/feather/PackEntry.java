/*
 * Abstract row in the pack-organizer list that stands for a folder path: it draws a translucent
 * 32x32 tile with a centred icon, a name and folder and pack counts, and on click asks the owning
 * PackSelectionHost to show that path. Subclasses supply the icon texture and size and may change
 * the name and the root check. The render pushes a pose first and pops it last, so every drawing
 * step sits between the two.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4280;
import net.minecraft.class_521;

public abstract class PackEntry extends class_4280.class_4281<class_521.class_4271> {

    protected final PackListWidget packList;
    protected final PackSelectionHost owner;
    protected final Path path;
    protected final int folderCount;
    protected final int packCount;

    public PackEntry(
            final PackListWidget packList,
            final PackSelectionHost owner,
            final Path path,
            final int folderCount,
            final int packCount) {

        this.packList = packList;
        this.owner = owner;
        this.path = path;
        this.folderCount = folderCount;
        this.packCount = packCount;
    }

    /**
     * Narration reuses the same name the row shows.
     */
    public final class_2561 method_37006() {
        return Text.translatable("narrator.select", getName());
    }

    public void method_25343(
            class_332 pose,
            int index,
            int yy,
            int xx,
            int entryWidth,
            int entryHeight,
            int mouseX,
            int mouseY,
            boolean hovered,
            float tickDelta
    ) {
        // Background
        RenderMatrices.pushPose(pose);
        // Fills the 32x32 icon slot with white at alpha 75 as a backdrop for the icon.
        RenderUtil.fill(
                xx,
                yy,
                xx + 32,
                yy + 32,
                ColorUtil2.rgba(255, 255, 255, 75)
        );
        // Blending is on for the icon and the hover highlight so their alpha shows, and is
        // switched off again before the text is drawn.
        RenderStates.enableBlend();
        RenderStates.defaultBlendFunc();

        // Icon
        this.drawIcon(
                xx,
                yy,
                getIconTexture(),
                getIconWidth(),
                getIconHeight()
        );

        SelectionHighlight.renderHighlight(xx, yy, entryWidth, entryHeight, mouseX, hovered);

        RenderStates.disableBlend();

        // Text starts 2 pixels right of the 32-pixel slot; the name, folder count and pack count
        // sit at 1, 12 and 23 pixels down, the counts in grey.
        TextDrawer.drawStringShadow(getName(), xx + 32 + 2, yy + 1, 0xFFFFFF, true);
        // Lines
        TextDrawer.drawStringShadow(this.folderCount + " folders", xx + 32 + 2, yy + 12, 0x7D7D7D, true);
        TextDrawer.drawStringShadow(this.packCount + " packs", xx + 32 + 2, yy + 23, 0x7D7D7D, true);

        RenderMatrices.popPose();
    }

    // Draws the icon centered in the 32x32 slot
    protected void drawIcon(
            int xx,
            int yy,
            class_2960 iconTexture,
            int iconWidth,
            int iconHeight) {
        // Offsets are computed in floats, so an odd gap gives a half pixel: a 25x19 icon lands at
        // (xx+3.5, yy+6.5). The icon size is passed both as the drawn size and as the texture
        // size.
        RenderUtil.drawTexture(iconTexture,
                xx + (32 - iconWidth) / 2f,
                yy + (32 - iconHeight) / 2f,
                iconWidth,
                iconHeight,
                iconWidth,
                iconHeight,
                0xFFFFFFFF
        );
    }

    /**
     * Last element of the path; a path with no file name, such as a filesystem root, makes this
     * throw.
     */
    protected String getName(){
        return this.path.getFileName().toString();
    }

    protected abstract class_2960 getIconTexture();
    protected abstract int getIconWidth();
    protected abstract int getIconHeight();

    public final boolean method_25402(double mouseX, double mouseY, int button) {
        // Accepts the click only when mouseX, measured from the list's left edge, is within the
        // width method_25322 returns; otherwise it returns false so the event can go elsewhere.
        if (mouseX - this.packList.method_25342() <= this.packList.method_25322()) {
            this.owner.populate(this.path, this.isRootFolder());
            return true;
        }

        return false;
    }

    /**
     * True only when this entry's path equals the game's resource-packs directory; the result is
     * handed to populate as the root flag.
     */
    protected boolean isRootFolder(){
        return PackFolderScanner.isResourcePacksDir(this.path);
    }

}
