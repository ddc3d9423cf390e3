/*
 * Provides the shared base for rows in the pack organizer list. render queues all output into the
 * DeferredRenderQueue under the GUI_END phase. It draws a translucent 32x32 backdrop, the icon
 * centred in it, and the hover effect. Beside them go three text lines: the name, the folder count
 * and the pack count. Subclasses supply the icon texture and its size. A click inside the list
 * bounds calls the populator with this entry's path and shouldPopulate().
 */
package net.selvotro.feather;

import java.nio.file.Path;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4280;

public abstract class PackEntry extends class_4280.class_4281<PackEntry> {
    protected final PackListWidget listWidget;
    protected final SelectionListHost populator;
    protected final Path path;
    protected final int folderCount;
    protected final int packCount;

    public PackEntry(
            PackListWidget listWidget,
            SelectionListHost populator,
            Path path,
            int folderCount,
            int packCount
    ) {
        this.listWidget = listWidget;
        this.populator = populator;
        this.path = path;
        this.folderCount = folderCount;
        this.packCount = packCount;
    }

    @Override
    public final class_2561 method_37006() {
        // The narration uses the "narrator.select" key with whatever name the subclass returns.
        return TextUtil2.translatable("narrator.select", this.getName());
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

        var queue = Injector2.getInstance(DeferredRenderQueue.class);

        // The backdrop is white with alpha 75 of 255, giving a faint square behind the icon.
        queue.addGeometry(RenderPhase.GUI_END, new StyledElement(
                RenderLayer.GUI,
                new MatrixHolder(ErrorGuard.getMatrix()),
                x,
                y,
                0.0f,
                32.0f,
                32.0f,
                DrawStyle.DrawStyleBuilder.createDefault()
                        .setFill(new ColorModulator(ColorUtil.rgba(255, 255, 255, 75)))
                        .build()
        ));

        {
            // Blending is switched on only around the icon and hover drawing, then switched off
            // again.
            GlStateUtil.enableBlend();
            GlStateUtil.useDefaultBlendFunc();
            this.drawIcon(
                    x,
                    y,
                    this.getIconTexture(),
                    this.getIconWidth(),
                    this.getIconHeight()
            );
            HoverRenderer.drawHover(x, y, width, height, mouseX, hovered);
            GlStateUtil.disableBlend();
        }

        // All text starts 34 px right of the row (32 px icon area plus 2 px gap). The lines sit at
        // y + 1, y + 12 and y + 23, 11 px apart. The name line is white and the two counts are
        // grey.
        queue.addInstance(RenderPhase.GUI_END, new StyledLabel(
                HashedKey.PRIMARY,
                new MatrixHolder(ErrorGuard.getMatrix()),
                x + 32 + 2,
                y + 1,
                FormattedText.fromString(this.getName()),
                IconFactory.solidWithShadow(0xFFFFFFFF)
        ));

        // Counts are concatenated as is, for example "3 folders".
        queue.addInstance(RenderPhase.GUI_END, new StyledLabel(
                HashedKey.PRIMARY,
                new MatrixHolder(ErrorGuard.getMatrix()),
                x + 32 + 2,
                y + 12,
                FormattedText.fromString(folderCount + " folders"),
                IconFactory.solidWithShadow(0xFF7D7D7D)
        ));

        queue.addInstance(RenderPhase.GUI_END, new StyledLabel(
                HashedKey.PRIMARY,
                new MatrixHolder(ErrorGuard.getMatrix()),
                x + 32 + 2,
                y + 23,
                FormattedText.fromString(packCount + " packs"),
                IconFactory.solidWithShadow(0xFF7D7D7D)
        ));
    }

    protected void drawIcon(
            int x,
            int y,
            class_2960 texture,
            int width,
            int height
    ) {
        // Centres the icon in the 32x32 area. A 25x19 icon is offset by 3.5 px horizontally and
        // 6.5 px vertically.
        Injector2.getInstance(DeferredRenderQueue.class).addGeometry(
                RenderPhase.GUI_END,
                new StyledElement(
                        RenderLayer.GUI,
                        new MatrixHolder(ErrorGuard.getMatrix()),
                        x + ((32.0f - width) / 2),
                        y + ((32.0f - height) / 2),
                        0.0f,
                        width,
                        height,
                        DrawStyle.DrawStyleBuilder.createDefault()
                                .setFill(TexturedRect2.fromIdentifier(texture, 0xFFFFFFFF))
                                .build()
                )
        );
    }

    /**
     * Returns the last element of the path.
     */
    protected String getName() {
        return this.path.getFileName().toString();
    }

    protected abstract class_2960 getIconTexture();

    protected abstract int getIconWidth();

    protected abstract int getIconHeight();

    @Override
    public final boolean method_25402(class_11909 event, boolean bl) {
        // The click is accepted only when the event coordinate, offset by the list value, does not
        // exceed the list's bound. Otherwise the method returns false and populates nothing.
        if (event.comp_4798() - this.listWidget.method_25342() <= this.listWidget.method_25322()) {
            this.populator.populate(this.path, this.shouldPopulate());
            return true;
        }

        return false;
    }

    /**
     * By default, populate is told true only when PackFolderUtils recognises the path as a pack
     * folder.
     */
    protected boolean shouldPopulate() {
        return PackFolderUtils.isPackFolder(this.path);
    }
}
