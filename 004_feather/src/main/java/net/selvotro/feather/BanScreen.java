/*
 * Shows a full-screen ban notice and builds its reason and expiry lines once in the constructor.
 * Each frame, the render method sends a black backdrop, an overlay and three wrapped, centred text
 * blocks to the GUI_END scene sink. Each block's vertical offset comes from the line counts of the
 * blocks above it.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;

public class BanScreen extends FeatherBaseScreen {

    /**
     * Built once when the class loads and shared by every instance; the per-instance lines below
     * start from these labels.
     */
    private static final class_2561 banMessage = TextUtil2.literalText(TextUtil2.translate("feather.ban.message"));
    private static final class_2561 banReason = TextUtil2.literalText(TextUtil2.translate("feather.ban.reason"));
    private static final class_2561 banExpires = TextUtil2.literalText(TextUtil2.translate("feather.ban.expires"));

    private final Provider<DeferredRenderQueue> cosmeticsProvider = Injector2.getProvider(DeferredRenderQueue.class);
    private static final ElementSupplier<ColorCodes> overlayService = ElementRegistry.lazyOf(ColorCodes.class);
    private final class_2561 reasonText;
    private final class_2561 expiresText;

    public BanScreen(class_2561 reason, class_2561 expires) {
        super(TextUtil2.emptyText());

        // The passed reason and expiry are joined onto the shared labels here, so later frames
        // reuse the finished text without rebuilding it.
        this.reasonText = banReason.method_27661().method_10852(reason);
        this.expiresText = banExpires.method_27661().method_10852(expires);
    }

    @Override
    public void method_25393() {
    }

    protected void method_25426() {
    }

    /**
     * Returns true for every key and never hands it to the superclass.
     */
    @Override
    public boolean method_25404(class_11908 keyInput) {
        return true;
    }

    public boolean charTyped(char chr, int modifiers) {
        return true;
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        // Leaves a 16-pixel margin on each side; drawWrappedText centres within this width.
        int maxWidth = this.field_22789 - 32;

        SceneSink sceneSink = this.cosmeticsProvider.get().forFrame(RenderPhase.GUI_END);
        DrawStyle drawStyle = DrawStyle.DrawStyleBuilder.createDefault().setFill(new ColorModulator(Color.BLACK.getRGB())).build();
        // Depth 2 keeps the backdrop behind the text, which is drawn at depth 3.
        sceneSink.submitSceneData(new StyledElement(RenderLayer.RECTANGLE, new MatrixHolder(ErrorGuard.getMatrix()), 0, 0, 2f,
                this.field_22789, this.field_22790, drawStyle));

        overlayService.get().getOverlay().show(ColorCodes.EditorConfigValues.Placement.ABOVE_INVENTORY, this.field_22789 / 2, this.field_22790 / 4, true);


        int lines1 = drawWrappedText(sceneSink, banMessage, 0, 0, 1.5, maxWidth, this.field_22789);
        // Worked example with base size 9 and a one-line message: (1 + 1) * 1.5 * 11 = 33 pixels
        // below the first block. The 1.5 factor is used even though this block is scaled by 1.25.
        int lines2 = drawWrappedText(sceneSink, reasonText, 0, (int) ((lines1 + 1) * 1.5 * (ItemRenderUtil.getBaseSize() + 2)), 1.25, maxWidth, this.field_22789);
        drawWrappedText(sceneSink, expiresText, 0, (int) ((lines1 + lines2 + 1) * 1.5 * (ItemRenderUtil.getBaseSize() + 2)), 1.25, maxWidth, this.field_22789);
    }

    /**
     * Returns the number of wrapped lines, which the caller uses to place the next block; it
     * returns 0 if wrapping yields no lines. The push and pop pair keeps the translate and scale
     * local to this call.
     */
    private int drawWrappedText(SceneSink sink, class_2561 text, int x, int y, double scale, int maxWidth, int screenWidth) {
        ErrorGuard.pushMatrix();

        ErrorGuard.translate(x + (screenWidth - maxWidth) / 2, y + (this.field_22790 / 2) - 4 * ItemRenderUtil.getBaseSize(), 3);

        ErrorGuard.scaleXYZ_d(scale, scale, 1.0);
        // Wraps at maxWidth / scale so lines still fit maxWidth after scaling; at scale 1.25 and
        // width 400, lines wrap at 320.
        List<class_5481> lines = TextUtil2.wrapText(text, (int) (maxWidth / scale));

        MatrixHolder transform = new MatrixHolder(ErrorGuard.getMatrix());
        RenderState2 renderState = RenderState2.RenderStateBuilder.builder().color(new ColorModulator(-1)).shadow(true).build();


        for (int i = 0; i < lines.size(); i++) {
            // Centres each line in scaled units: with maxWidth 400 and scale 1.25, the line starts
            // at 160 minus half its width.
            float lineX = (float) (maxWidth / (2 * scale) - ItemRenderUtil.getOrderedTextWidth(lines.get(i)) / 2);
            float lineY = i * (ItemRenderUtil.getBaseSize() + 2);

            sink.submitSceneData(new StyledLabel(HashedKey.PRIMARY, transform, lineX, lineY,
                    FormattedText.toText(lines.get(i)), renderState));
        }

        ErrorGuard.popMatrix();

        return lines.size();
    }

}
