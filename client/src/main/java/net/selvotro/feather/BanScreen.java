/*
 * Covers the whole window with an opaque black panel that shows the ban message, the reason and
 * the expiry, with a logo above them. The constructor builds the reason and expiry labels once.
 * Each render call then submits a background, the logo and three centered, wrapped text blocks.
 * renderWrappedText returns how many lines a block wrapped into, and render turns those counts
 * into the vertical offset of the next block so the blocks stack. Tick and init are overridden to
 * do nothing, and the key and character handlers report every event as handled.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.awt.Color;
import java.util.List;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;

public class BanScreen extends FlaggedScreen {

    private static final class_2561 BAN_MESSAGE = TextUtils.literal(TextUtils.translate("wish.ban.message"));
    private static final class_2561 BAN_REASON = TextUtils.literal(TextUtils.translate("wish.ban.reason"));
    private static final class_2561 BAN_EXPIRES = TextUtils.literal(TextUtils.translate("wish.ban.expires"));

    private final Provider<PhaseSceneQueue> rendererProvider;
    /**
     * Read through getValue on every render call.
     */
    private static final ValueHolder<CoreModule> overlayProvider;

    static {
        overlayProvider = ModuleRegistry2.lazy(CoreModule.class);
    }

    private final class_2561 reasonText;
    private final class_2561 expiresText;

    /**
     * Each label is built here from its static prefix and the argument, so render does no text
     * building per frame.
     */
    public BanScreen(class_2561 reason, class_2561 expiresText) {
        super(TextUtils.emptyComponent());
        this.rendererProvider = GuiceServices.getProvider(PhaseSceneQueue.class);
        this.reasonText = BAN_REASON.method_27661().method_10852(reason);
        this.expiresText = BAN_EXPIRES.method_27661().method_10852(expiresText);
    }

    @Override
    public void method_25393() {
        // Don't tick
    }

    @Override
    protected void method_25426() {
        // Don't init
    }

    /**
     * Returns true for every key event, whatever the key, so each one is reported as handled.
     */
    @Override
    public boolean method_25404(final class_11908 keyEvent) {
        return true;
    }

    /**
     * Like the key handler, reports every typed character as handled.
     */
    @Override
    public boolean charTyped(char chr, int modifiers) {
        return true;
    }

    @Override
    public void method_25394(final class_332 pose, int mouseX, int mouseY, float gameTimeDeltaTicks) {
        final ZLayerMatrixStack matrices = GraphicsMatrixStack.of(pose);
        // Leaves 16 units on each side, because renderWrappedText wraps to this width and centers
        // it inside the full field_22789.
        final int adjustedWidth = this.field_22789 - 32;

        // A new collector is created each frame for the GUI_END phase, and the background and text
        // below are submitted to it.
        ISceneCollector sceneCollector = this.rendererProvider.get().createCollector(RenderPhase.GUI_END);
        BoxStyle bgStyle = BoxStyle.BoxStyleBuilder.obtain().
                setBackground(new SolidColor(Color.BLACK.getRGB())).
                build();
        // Spans from the origin to field_22789 by field_22790, so everything behind the text is
        // black.
        sceneCollector.submit(new BackgroundRenderCommand(
                RenderState.OPAQUE_BLEND,
                matrices.createTransform(),
                0,
                0,
                2,
                this.field_22789,
                this.field_22790,
                bgStyle
        ));

        // The logo is centered horizontally, a quarter of the way down field_22790.
        overlayProvider.getValue().getLogoRenderer().renderLogo(
                matrices,
                CoreModule.CoreSettings.IconPlacement.ABOVE_INVENTORY,
                this.field_22789 / 2,
                this.field_22790 / 4,
                true
        );

        // Holds the number of lines the ban message wrapped into, not a pixel offset.
        final int yOffset =
                this.renderWrappedText(
                        matrices, sceneCollector,
                        BAN_MESSAGE,
                        0,
                        0,
                        1.5F,
                        adjustedWidth, this.field_22789
                );

        // Turns the line count into units. With yOffset 2 and a text height of 9, (2 + 1) * 1.5 *
        // 11 = 49.5, which is truncated to 49.
        final int reasonOffset =
                this.renderWrappedText(
                        matrices, sceneCollector,
                        this.reasonText,
                        0,
                        (int) ((yOffset + 1) * 1.5 * (Fonts.baseTextHeight() + 2)),
                        1.25F,
                        adjustedWidth, this.field_22789
                );

        // Adds both earlier line counts. With 2 and 1 lines and a text height of 9, (2 + 1 + 1) *
        // 1.5 * 11 = 66.
        this.renderWrappedText(
                matrices, sceneCollector,
                this.expiresText,
                0,
                (int) ((yOffset + reasonOffset + 1) * 1.5 * (Fonts.baseTextHeight() + 2)),
                1.25F,
                adjustedWidth, this.field_22789
        );
    }

    /**
     * Draws text wrapped to usedWidth at the given scale, centers each line and returns the line
     * count. x and y are offsets from a block origin a little above the middle of the screen.
     */
    private int renderWrappedText(ZLayerMatrixStack matrices, ISceneCollector sceneCollector, final class_2561 text, final int x, final int y, final float scale, final int usedWidth, final int maxWidth) {
        // The push confines the translate, z shift and scale below to this block, and popMatrix at
        // the end restores the stack.
        matrices.pushMatrix();

        // Centers the usedWidth column inside maxWidth, so a difference of 32 gives 16. The block
        // starts 4 text heights above the vertical middle.
        matrices.translate(x + ((maxWidth - usedWidth) / 2.0F), y + (this.field_22790 / 2.f) - 4 * Fonts.baseTextHeight());

        matrices.shiftZLayer(3);
        matrices.scale(scale, scale);

        // Wraps in unscaled units so that each scaled line fits usedWidth. At scale 1.5 and
        // usedWidth 300, lines wrap at 200.
        final List<class_5481> lines = TextUtils.wrapText(text, (int) (usedWidth / scale));
        Transform textMatrix = matrices.createTransform();
        TextStyle2 textStyle = TextStyle2.Builder.obtain()
                .textBrush(new SolidColor(-1))
                .shadow(true).build();
        for (int line = 0; line < lines.size(); line++) {
            float xPos = (usedWidth / (2 * scale)) - (Fonts.sequenceWidth(lines.get(line)) / 2.0F);
            float yPos = line * (Fonts.baseTextHeight() + 2.0F);
            sceneCollector.submit(new TextElement2(
                    RenderStateKey.NORMAL,
                    textMatrix,
                    xPos,
                    yPos,
                    TextSequence.ofSequence(lines.get(line)),
                    textStyle
            ));
        }

        matrices.popMatrix();

        return lines.size();
    }
}
