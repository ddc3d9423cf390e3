package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;

/**
 * A toast with an optional player head drawn in a TEXT_OFFSET-wide column to the left of the text.
 */
public class PlayerNotification extends Toast {
    private static final int TEXT_OFFSET = 20;
    private static final SpriteKey BACKGROUND =
        new SpriteKey(UiTextures.NOTIFICATION_TEXTURE, 110, 104, 54, 54, 56, 50);

    private static final float ROUNDING_RADIUS = 3;

    @Nullable
    private final class_2960 headTexture;

    public PlayerNotification(@Nullable class_2960 headTexture, String title, class_2561 message) {
        super(title, message);
        this.headTexture = headTexture;
    }

    public PlayerNotification(@Nullable class_2960 headTexture, String title, String message) {
        this(headTexture, title, TextUtil2.literalText(message));
    }

    @Override
    public void render(HudRenderState renderState, int x, int y, long nowTime, long timeDelta) {
        renderState.getRenderSource().push();
        // Shifting left by TEXT_OFFSET makes the head column sit before x. This is why the
        // background is width + TEXT_OFFSET wide.
        renderState.getRenderSource().translate(x - TEXT_OFFSET, y);
        renderState.getRenderSource().setDepth(5_000);

        // Applies only during the first SLIDE_IN_MS (250 ms) of this toast's life.
        if (timeDelta <= NotificationsHandler.SLIDE_IN_MS) {
            // Slide in animation scale from center of the notification
            float progress = this.slideAnimation.getProgress(nowTime);
            // Translating by half the unscaled size keeps the box centred while it grows. Example:
            // progress 0.5 and width 100 give translateX = 0.5 * 120 / 2 = 30.
            float translateX = (1 - progress) * (this.width + TEXT_OFFSET) / 2;
            float translateY = (1 - progress) * this.height.get() / 2;

            renderState.getRenderSource().translate(translateX, translateY);
            renderState.getRenderSource().scale(progress, progress);
        }

        StyledElement background = new StyledElement(
            RenderLayer.DEFAULT,
            renderState.wrapRenderSource(),
            0,
            0,
            0.1f,
            this.width + TEXT_OFFSET,
            this.height.get(),
            DrawStyle.DrawStyleBuilder.createDefault()
                .setFill(
                    new CacheKey2(
                        BACKGROUND,
                        this.color.getRGB()
                    )
                )
                .setBorderWidth(PlayerNotification.ROUNDING_RADIUS)
                .build()
        );
        renderState.getModelRenderer().submitSceneData(background);

        // The head is drawn only when a texture exists. The face and overlay share one 16×16 spot.
        // Each is cut as an 8×8 region of a 64×64 texture, at (8,8) and (40,8). Depths 0.1, 0.2
        // and 0.3 separate the background, the face and the overlay.
        if (this.headTexture != null) {
            StyledElement face = new StyledElement(
                RenderLayer.DEFAULT,
                renderState.wrapRenderSource(),
                4,
                this.height.get() / 2f - 8 + 1,
                0.2f,
                16,
                16,
                DrawStyle.DrawStyleBuilder.createDefault()
                    .setFill(
                        new TexturedRect2(
                            this.headTexture,
                            8,
                            8,
                            8,
                            8,
                            64,
                            64,
                            -1
                        )
                    )
                    .build()
            );
            renderState.getModelRenderer().submitSceneData(face);

            StyledElement overlay = new StyledElement(
                RenderLayer.DEFAULT,
                renderState.wrapRenderSource(),
                4,
                this.height.get() / 2f - 8 + 1,
                0.3f,
                16,
                16,
                DrawStyle.DrawStyleBuilder.createDefault()
                    .setFill(
                        new TexturedRect2(
                            this.headTexture,
                            40,
                            8,
                            8,
                            8,
                            64,
                            64,
                            -1
                        )
                    )
                    .build()
            );
            renderState.getModelRenderer().submitSceneData(overlay);
        }

        // The text starts after the head column. The flush comes before the 0.8 scale is applied.
        renderState.getRenderSource().translate(TEXT_OFFSET, 0);
        renderState.getRenderSource().flush();
        renderState.getRenderSource().scale(0.8f, 0.8f);
        StyledLabel titleLabel = new StyledLabel(
            HashedKey.PRIMARY,
            renderState.wrapRenderSource(),
            6,
            8,
            FormattedText.plain(this.title),
            RenderState2.RenderStateBuilder.create()
                .build()
        );
        renderState.getModelRenderer().submitSceneData((SceneData) titleLabel);
        // 1.25 undoes the 0.8 title scale (0.8 * 1.25 = 1). The body lines then use 0.7.
        renderState.getRenderSource().scale(1.25f, 1.25f);

        renderState.getRenderSource().scale(0.7f, 0.7f);
        // The first line starts at x 8 and later lines at 3. Row i sits at y 23 + 14 * i, in
        // 0.7-scaled units.
        for (int i = 0; i < this.lines.get().size(); i++) {
            int x2 = 8;
            if (i != 0) {
                x2 -= 5;
            }

            StyledLabel line = titleLabel
                .toBuilder()
                .setText(FormattedText.ofOrdered(this.lines.get().get(i)))
                .setX(x2).setY(23 + (int) (14*i))
                .setStyle(
                    RenderState2.RenderStateBuilder.create()
                        .setColor(
                            new ColorModulator(0xFFB4B4B3)
                        )
                        .build()
                )
                .build();
            renderState.getModelRenderer().submitSceneData((SceneData) line);
        }

        // Nearest filtering keeps hard pixel edges on the 8×8 regions drawn at 16×16.
        if (this.headTexture != null) {
            bindHeadTexture();
        }

        renderState.getRenderSource().pop();
    }

    /**
     * This leaves the head texture bound to GL_TEXTURE_2D as a side effect.
     */
    private void bindHeadTexture() {
        GlStateManager._bindTexture(ErrorGuard.getTextureId(this.headTexture));
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
    }

    /**
     * The consumer runs inside the skin-fetch callback, so it may run after this method returns.
     * Player toasts stay 3000 ms instead of the default.
     */
    public static void createForPlayer(UUID uuid, String title, String message, Consumer<PlayerNotification> consumer) {
        SkinFetchers.fetchSkin(uuid, texture -> {
            PlayerNotification notification = new PlayerNotification(texture, title, message);
            notification.setDisplayDuration(3_000);
            consumer.accept(notification);
        });
    }
}
