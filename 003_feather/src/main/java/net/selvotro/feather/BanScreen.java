/*
 * Shows a full-screen ban notice: a fixed message, then the reason and the expiry, each prefixed
 * by a translated label. The key and character handlers return true for every input. Each frame,
 * method_25394 submits a black quad over the whole screen and asks the HUD renderer to draw at the
 * ABOVE_INVENTORY anchor. It then draws three wrapped text blocks through drawWrappedLines, using
 * the line counts it returns to place each block below the previous one. All drawing goes to the
 * HudLayerRenderer in the UI_END phase.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;

import org.joml.Matrix4f;

public class BanScreen extends FlaggedScreen {
    /**
     * Built once in the static block from translation keys and shared by every instance; the
     * constructor appends to the result of method_27661 on each label.
     */
    private static final class_2561 banMessage;
    private static final class_2561 banReasonLabel;
    private static final class_2561 banExpiresLabel;

    static {
        banMessage = TextUtil.literal(TextUtil.translate("feather.ban.message"));
        banReasonLabel = TextUtil.literal(TextUtil.translate("feather.ban.reason"));
        banExpiresLabel = TextUtil.literal(TextUtil.translate("feather.ban.expires"));
    }

    private Provider<HudLayerRenderer> rendererProvider = GlobalInjector.getProvider(HudLayerRenderer.class);
    private static final Provider2<ModuleConfig> hudService = ComponentRegistry2.lazyProvider(ModuleConfig.class);
    private final class_2561 reasonText;
    private final class_2561 expiresText;

    public BanScreen(class_2561 reason, class_2561 expires) {
        super(TextUtil.emptyText());
        this.reasonText = banReasonLabel.method_27661().method_10852(reason);
        this.expiresText = banExpiresLabel.method_27661().method_10852(expires);
    }

    @Override
    public void method_25393() {
    }

    protected void method_25426() {
    }

    @Override
    public boolean method_25404(class_11908 keyInput) {
        return true; // Block keyPressed so you can't escape the screen
    }

    public boolean charTyped(char chr, int modifiers) {
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RenderMatrices.beginDraw(context); // Push DrawContext
        // Leaves a 16-unit margin on each side once drawWrappedLines centres the block: on a
        // 320-wide screen the wrap width is 288, and the x offset is (320 - 288) / 2 = 16.
        int textWrapWidth = this.field_22789 - 32;
        ShapeStyle shapeStyle = ShapeStyle.ShapeStyleBuilder.defaults()
                .setBackground(new SolidColor(Color.BLACK.getRGB()))
                .build();
        ((HudLayerRenderer) this.rendererProvider.get()).submit(RenderPhase.UI_END,
                new TexturedQuad(RenderLayer.WITH_CATEGORY,
                        new Matrix4f(RenderMatrices.currentModelMatrix()), 0.0f, 0.0f, 2.0f, this.field_22789,
                        this.field_22790, shapeStyle));

        hudService.provide().getHudRenderer().renderAt(ModuleConfig.Builder.Anchor.ABOVE_INVENTORY,
                this.field_22789 / 2, this.field_22790 / 4, true);

        int banMessageHeight = this.drawWrappedLines(banMessage, 0, 0, 1.5D, textWrapWidth,
                this.field_22789);
        // Starts below the ban message: with line height 9 and a two-line message, (2 + 1) * 1.5 *
        // (9 + 2) = 49.5, which the cast makes 49.
        int reasonHeight = this.drawWrappedLines(this.reasonText, 0,
                (int) ((banMessageHeight + 1) * 1.5D * (TextRenderHelper.getLineHeight() + 2.0f)), 1.25D,
                textWrapWidth, this.field_22789);

        // Adds the reason's line count too, so a one-line reason under a two-line message gives (2
        // + 1 + 1) * 1.5 * 11 = 66.
        this.drawWrappedLines(this.expiresText, 0,
                (int) ((banMessageHeight + reasonHeight + 1) * 1.5D * (TextRenderHelper.getLineHeight() + 2.0f)), 1.25D,
                textWrapWidth, this.field_22789);
        RenderMatrices.popPose(); // Pop DrawContext
    }

    private int drawWrappedLines(class_2561 text, int x, int y, double scale, int maxWidth,
            int screenWidth) {
        RenderMatrices.pushStack();
        // Every block is also shifted to half the screen height minus four line heights; on a
        // 240-high screen with line height 9 that base is 120 - 36 = 84, added to the caller's y.
        RenderMatrices.translate(x + (screenWidth - maxWidth) / 2,
                y + this.field_22790 / 2 - 4.0f * TextRenderHelper.getLineHeight(), 3.0f);
        RenderMatrices.scaleDouble(scale, scale, 1.0D);
        // Wrapping uses the width before scaling, because the scale above enlarges everything
        // drawn: 288 at scale 1.5 wraps at 192.
        List lines = TextUtil.wrapLines(text, (int) (maxWidth / scale));
        Matrix4f matrix = new Matrix4f(RenderMatrices.currentModelMatrix());
        RenderState renderState = RenderState.RenderStateBuilder.create().setPrimary(new SolidColor(-1)) // 0xFFFFFFFF
                .setEnabled(true).build();
        for (int i = 0; i < lines.size(); i++) {
            // Centres each line in the scaled box: 288 / (2 * 1.5) = 96, minus half of a 100-wide
            // line, gives x 46.
            float lineX = (float) (maxWidth / (2.0D * scale)
                    - BaseMatrixTransform.getTextRenderer().method_30880((class_5481) lines.get(i)) / 2);
            float lineY = i * (TextRenderHelper.getLineHeight() + 2.0f);
            ((HudLayerRenderer) this.rendererProvider.get()).submit(RenderPhase.UI_END,
                    new Placement(ValueKey.DEFAULT_PRIMARY, matrix, lineX, lineY,
                            FormattedText.ordered((class_5481) lines.get(i)), renderState));
        }

        RenderMatrices.popStack();
        return lines.size();
    }
}
