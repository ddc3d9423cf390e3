/*
 * Draws one folder row of a pack list and opens that folder when the row is clicked. method_25343
 * queues every draw on the PhaseSceneQueue at RenderPhase.GUI_END: a 32 by 32 box, the icon that
 * the subclass supplies centred inside it, a hover highlight, then three text lines to the right
 * with the name and the folder and pack counts. A click within the parent list's width hands the
 * folder and isValid() to the ListPopulator.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4280;

public abstract class FolderListEntry extends class_4280.class_4281<FolderListEntry> {
    protected final PackSearchList parentList;
    protected final ListPopulator populator;
    protected final Path folder;
    /**
     * Both counts are fixed when the entry is built and are only shown as text; rendering never
     * counts them again.
     */
    protected final int folderCount;
    protected final int packCount;

    public FolderListEntry(PackSearchList parent, ListPopulator populator, Path folder, int folders, int packs) {
        this.parentList = parent;
        this.populator = populator;
        this.folder = folder;
        this.folderCount = folders;
        this.packCount = packs;
    }

    @Override
    public final class_2561 method_37006() {
        // The argument is the folder's last path element, from getName().
        return TextUtils.translatableArgs("narrator.select", this.getName());
    }

    @Override
    public void method_25343(class_332 poseStack, int mouseX, int mouseY, boolean isMouseOver, float partialTick) {
        int left = this.method_46426();
        int top = this.method_46427();
        int width = this.method_25368();
        int height = this.method_25364();

        final ZLayerMatrixStack matrixStack = GraphicsMatrixStack.of(poseStack);
        final PhaseSceneQueue sceneStorage = GuiceServices.getInstance(PhaseSceneQueue.class);


        // 32-pixel square at the row's left edge; the text column starts 2 pixels past it, at left
        // + 34.
        sceneStorage.submitScene(
            RenderPhase.GUI_END,
            new BackgroundRenderCommand(
                RenderState.OPAQUE_BLEND,
                matrixStack.createTransform(),
                left,
                top,
                0,
                32,
                32,
                BoxStyle.BoxStyleBuilder.obtain().setBackground(new SolidColor(ColorUtil.argb(255, 255, 255, 75))).build()
            )
        );

        // Blend is switched on only around renderIcon and drawHover; the text lines are queued
        // after it is switched off.
        GlState.enableBlend();
        GlState.blendFuncStandard();

        this.renderIcon(
            matrixStack,
            left,
            top,
            this.getIcon(),
            this.getIconWidth(),
            this.getIconHeight()
        );

        HoverHighlight.drawHover(matrixStack, left, top, width, height, mouseX, isMouseOver);

        GlState.disableBlend();

        // The three lines sit at top + 1, top + 12 and top + 23, 11 pixels apart.
        sceneStorage.submitScene(
            RenderPhase.GUI_END,
            new TextElement2(RenderStateKey.NORMAL, matrixStack.createTransform(), left + 32 + 2, top + 1, TextSequence.of(this.getName()), Brushes.fromColorAntialiased(-1))
        );
        sceneStorage.submitScene(
            RenderPhase.GUI_END,
            new TextElement2(RenderStateKey.NORMAL, matrixStack.createTransform(), left + 32 + 2, top + 12, TextSequence.of(this.folderCount + " folders"), Brushes.fromColorAntialiased(-8553091))
        );
        sceneStorage.submitScene(
            RenderPhase.GUI_END,
            new TextElement2(RenderStateKey.NORMAL, matrixStack.createTransform(), left + 32 + 2, top + 12 + 11, TextSequence.of(this.packCount + " packs"), Brushes.fromColorAntialiased(-8553091))
        );
    }

    protected void renderIcon(ZLayerMatrixStack matrixStack, int left, int top, class_2960 icon, int iconWidth, int iconHeight) {
        // Centres the icon in the 32-pixel slot: a 16-wide icon gets an offset of (32 - 16) / 2 =
        // 8, and float math keeps half pixels, so 15 gives 8.5.
        GuiceServices.getInstance(PhaseSceneQueue.class).submitScene(
            RenderPhase.GUI_END,
            new BackgroundRenderCommand(
                RenderState.OPAQUE_BLEND,
                matrixStack.createTransform(),
                left + (32.0F - iconWidth) / 2.0F,
                top + (32.0F - iconHeight) / 2.0F,
                0,
                iconWidth,
                iconHeight,
                BoxStyle.BoxStyleBuilder.obtain().setBackground(TextureView.fromTextureTinted(icon, -1)).build()
            )
        );
    }

    protected String getName() {
        return this.folder.getFileName().toString();
    }

    protected abstract class_2960 getIcon();
    protected abstract int getIconWidth();
    protected abstract int getIconHeight();

    @Override
    public final boolean method_25402(class_11909 event, boolean doubleClick) {
        // The click counts when its x distance from parentList.method_25342() is at most
        // parentList.method_25322(); a click left of that origin gives a negative d and also
        // counts.
        double mouseX = event.comp_4798();
        double d = mouseX - (double)this.parentList.method_25342();
        if (d <= (double)this.parentList.method_25322()) {
            this.populator.populate(this.folder, this.isValid());
            return true;
        }
        return false;
    }

    protected boolean isValid() {
        // Default result is FolderWalker.isRootFolder(folder), passed to populate on each accepted
        // click; subclasses may override it.
        return FolderWalker.isRootFolder(this.folder);
    }
}
