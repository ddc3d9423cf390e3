/*
 * Draws one notification card inside a single pushed matrix at posX, posY: a rounded nine-slice
 * background, a scaled title, and the message lines below it. While deltaTime is at most 250, the
 * whole card grows about its center, following the supplied tween.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;

public class NotificationRenderer {

    private static final TextureRegion BACKGROUND_SPRITE = new TextureRegion(
            Textures.DAWN_WHOLE_TEXTURE,
            24, 24, 8, 8, 16, 16
    );

    protected static final float TITLE_SCALE = .8f;
    protected static final int TITLE_OFFSET_X = 6;
    protected static final int MESSAGE_OFFSET_X = 8;

    protected static final float LINE_SCALE = .7f;
    protected static final float CONTENT_SCALE = 0.7368421F;
    protected static final int MESSAGE_INDENT = 5;
    protected static final int MESSAGE_START_X = 8;
    protected static final int MESSAGE_START_Y = 23;

    protected static final int PADDING = 2;
    protected static final float BORDER_WIDTH = 9.0F;

    public static void render(GuiContext guiContext, Tween createAnimation, int notificationWidth, int notificationHeight, TextSequence notificationTitle, List<TextSequence> messageLines, Color color, int posX, int posY, long currentTime, long deltaTime) {

        // Every transform below is undone by the matching popMatrix at the end, so the caller's
        // matrix state comes back unchanged.
        guiContext.getMatrixStack().pushMatrix();
        guiContext.getMatrixStack().translate(posX, posY);
        guiContext.getMatrixStack().setZLayer(5000);

        if (deltaTime <= 250) {
            float scale = createAnimation.valueAt(currentTime, 1);

            // These offsets keep the card centered while it scales; with width 200 and scale 0.5,
            // the card shifts right by 50 before shrinking.
            float offsetX = (1 - scale) * notificationWidth / 2;
            float offsetY = (1 - scale) * notificationHeight / 2;

            guiContext.getMatrixStack().translate(offsetX, offsetY);
            guiContext.getMatrixStack().scale(scale, scale);
        }

        BackgroundRenderCommand rectData = new BackgroundRenderCommand(
                RenderState.OPAQUE_BLEND,
                guiContext.createTransform(),
                0, 0, .1F,
                notificationWidth, notificationHeight,
                BoxStyle.BoxStyleBuilder.obtain()
                        .setBackground(new NineSliceBrush(BACKGROUND_SPRITE, -8355712))
                        .setCornerRadius(4)
                        .build()
        );

        guiContext.getSceneCollector().submit(rectData);

        // Advances the z layer so that the title and the lines draw above the background submitted
        // just before.
        guiContext.getMatrixStack().nextZLayer();

        guiContext.getMatrixStack().scale(TITLE_SCALE, TITLE_SCALE);
        TextElement2 textData = new TextElement2(
                RenderStateKey.NORMAL,
                guiContext.createTransform(),
                TITLE_OFFSET_X,
                MESSAGE_OFFSET_X,
                notificationTitle,
                Brushes.fromArgb(-15340)
        );

        guiContext.getSceneCollector().submit(textData);

        // Multiplying by the reciprocal cancels the title scale before the line scale applies, so
        // the lines end up at 0.7 rather than at 0.8 times 0.7.
        guiContext.getMatrixStack().scale((1 / TITLE_SCALE), (1 / TITLE_SCALE));

        guiContext.getMatrixStack().scale(LINE_SCALE, LINE_SCALE);


        // The first line starts at x 8 and each later line at x 3, while y steps by 14 per line,
        // so the third line sits at y 51, in line-scaled units.
        for (int ind = 0; ind < messageLines.size(); ++ind) {

            int messagePosX = MESSAGE_START_X;

            if (ind != 0) {
                messagePosX -= MESSAGE_INDENT;
            }

            // Reuses the title element's settings through toBuilder, taking a fresh transform so
            // that the current line scale applies to each line.
            guiContext.getSceneCollector().submit(textData.toBuilder()
                    .setTransform(guiContext.createTransform())
                    .setContent(messageLines.get(ind))
                    .setX(messagePosX)
                    .setY(MESSAGE_START_Y + (int) (ind * 14.0F))
                    .setStyle(TextStyle2.Builder.obtain()
                            .textBrush(new SolidColor(-4934477))
                            .build())
                    .build()
            );
        }

        guiContext.getMatrixStack().popMatrix();
    }
}
