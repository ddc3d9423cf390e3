/*
 * Draws a toast with a player's head, a title and wrapped message lines on a nine-slice
 * background. render() works inside one pushed matrix: it shifts left by the icon width, plays a
 * scale-in during the first 250 ms, submits the background, face and hat, then draws the text at
 * reduced scales. showNotification() fetches the skin first and only then builds the toast.
 */
package net.selvotro.feather;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

public class SkinNotification extends Toast {
    private static final int ICON_OFFSET = 20;
    private static final TextureRegion BACKGROUND_STYLE = new TextureRegion(Textures.DAWN_WHOLE_TEXTURE, 110, 104, 54, 54, 56, 50);
    private static final float DEFAULT_SCALE = 3.0F;
    @Nullable
    private final class_2960 playerSkin;

    public SkinNotification(@Nullable class_2960 playerSkin, String title, class_2561 message) {
        super(title, message);
        this.playerSkin = playerSkin;
    }

    public SkinNotification(@Nullable class_2960 playerSkin, String title, String message) {
        this(playerSkin, title, TextUtils.literal(message));
    }

    @Override
    public void render(GuiContext guiContext, int posX, int posY, long currentTime, long deltaTime) {
        guiContext.getMatrixStack().pushMatrix();
        // Shifting left by 20 and widening the background by 20 makes room for the 16-pixel head.
        guiContext.getMatrixStack().translate((float)(posX - 20), (float)posY);
        guiContext.getMatrixStack().setZLayer(5000);
        // The scale-in grows from the centre: with scale 0.5, width 140 and height 32, the offsets
        // are 0.5*160/2 = 40 and 0.5*32/2 = 8.
        if (deltaTime <= 250L) {
            float scale = this.animation.progressAt(currentTime);
            float offsetX = (1.0F - scale) * (float)(this.width + 20) / 2.0F;
            float offsetY = (1.0F - scale) * (float)this.height.get() / 2.0F;
            guiContext.getMatrixStack().translate(offsetX, offsetY);
            guiContext.getMatrixStack().scale(scale, scale);
        }

        BackgroundRenderCommand rectData = new BackgroundRenderCommand(
                RenderState.OPAQUE_BLEND,
                guiContext.createTransform(),
                (float)0,
                (float)0,
                0.1F,
                this.width + 20,
                this.height.get(),
                BoxStyle.BoxStyleBuilder.obtain().setBackground(new NineSliceBrush(BACKGROUND_STYLE, this.color.getRGB())).setCornerRadius(3.0F).build()
        );
        guiContext.getSceneCollector().submit(rectData);
        if (playerSkin != null) {
            // The face and hat sample 8x8 regions of a 64x64 skin at (8,8) and (40,8), each drawn
            // at 16x16. The hat's depth of 0.3 above the face's 0.2 keeps it on top, and a height
            // of 32 places both at y 9.
            BackgroundRenderCommand avatarRect = new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, guiContext.createTransform(), (float)4, this.height.get().intValue() / 2.0F - 8.0F + 1.0F, 0.2F, 16.0F, 16.0F, BoxStyle.BoxStyleBuilder.obtain().setBackground(new TextureView(this.playerSkin, (float)8, (float)8, 8, 8, 64, 64, -1)).build());
            guiContext.getSceneCollector().submit(avatarRect);
            BackgroundRenderCommand hatRect = new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, guiContext.createTransform(), (float)4, this.height.get().intValue() / 2.0F - 8.0F + 1.0F, 0.3F, 16.0F, 16.0F, BoxStyle.BoxStyleBuilder.obtain().setBackground(new TextureView(this.playerSkin, (float)40, (float)8, 8, 8, 64, 64, -1)).build());
            guiContext.getSceneCollector().submit(hatRect);
        }

        guiContext.getMatrixStack().translate(20.0F, 0.0F);
        guiContext.getMatrixStack().nextZLayer();
        // The title draws at 0.8 scale, and the next 1.25 undoes it (0.8 * 1.25 = 1) before the
        // lines shrink to 0.7.
        guiContext.getMatrixStack().scale(0.8F, 0.8F);
        TextElement2 textData = new TextElement2(
                RenderStateKey.NORMAL,
                guiContext.createTransform(),
                6.0F,
                8.0F,
                TextSequence.ofText(this.title),
                TextStyle2.Builder.obtain().build()
        );
        guiContext.getSceneCollector().submit(textData);
        guiContext.getMatrixStack().scale(1.25F, 1.25F);
        guiContext.getMatrixStack().scale(0.7F, 0.7F);

        // The first line sits at x 8 and later lines at x 3. Rows are 14 apart starting from y 23,
        // so line index 2 lands at y 51.
        for(int ind = 0; ind < this.lines.get().size(); ++ind) {
            int messagePosX = 8;
            if (ind != 0) {
                messagePosX -= 5;
            }

            guiContext.getSceneCollector().submit(textData.toBuilder().setContent(TextSequence.fromSequence(this.lines.get().get(ind))).setX(messagePosX).setY(23 + (int)((float)ind * 14.0F)).setStyle(TextStyle2.Builder.obtain().textBrush(new SolidColor(-4934477)).build()).build());
        }

        guiContext.getMatrixStack().popMatrix();
    }

    public static void showNotification(UUID player, String title, String message, Consumer<SkinNotification> callback) {
        // The toast is built inside the fetch callback with a 3000 ms lifespan, so callback
        // receives it only after the skin lookup completes.
        SkinFetcher.fetchSkin(player, (skin) -> {
            SkinNotification notification = new SkinNotification(skin.getTexture(), title, message);
            notification.setLifespan(3000L);
            callback.accept(notification);
        });
    }
}
