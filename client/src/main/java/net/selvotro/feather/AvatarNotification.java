/*
 * Draws a notification with a 16-pixel avatar column to the left of the usual content. render
 * queues the background, two avatar texture layers, the title and the wrapped description lines
 * into the HUD queue, all at GUI_END. All of these sit under one pushed matrix that also carries
 * the entry scale animation. createWithAvatar fetches a skin by player id and passes the finished
 * notification to a consumer supplied by the caller.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;

/**
 * Notification with avatar
 */
public class AvatarNotification extends Notification {
    /**
     * Width added for the avatar column: render shifts left by this amount and widens the
     * background by it.
     */
    private final static int AVATAR_OFFSET = 20;
    private static final TextureRegion BACKGROUND_STYLE2 = new TextureRegion(UiResources.NOTIFICATION_TEXTURE, 110, 104, 54, 54, 56, 50);
    private static final float CORNER_RADIUS2 = 3;
    /**
     * May be null; render then skips the avatar quads and the texture binding.
     */
    @Nullable
    private final class_2960 avatar;
    private final Pipeline pipeline = Pipeline.createGui();

    /**
     * Create a new AvatarNotification
     * @param avatar avatar resource
     * @param title title
     * @param description description
     */
    public AvatarNotification(@Nullable class_2960 avatar, String title, class_2561 description) {
        super(title, description);
        this.avatar = avatar;
    }

    /**
     * Create a new AvatarNotification
     * @param avatar avatar resource
     * @param title title
     * @param description description
     */
    public AvatarNotification(@Nullable class_2960 avatar, String title, String description) {
        this(avatar, title, TextUtil.literal(description));
    }

    @Override
    public void render(BufferSource buffer, int x, int y, long time, long elapsed, HudLayerRenderer queue) {
        RenderMatrices.pushStack();
        // Shifting left by AVATAR_OFFSET makes the content after the avatar column start at x.
        RenderMatrices.translate(x - AvatarNotification.AVATAR_OFFSET, y, 100);

        // During the first SLIDE_DURATION ms the notification grows from its centre: the translate
        // moves it by half its unscaled size times (1 - progress). Example: width 100 gives a
        // total of 120, and at progress 0.5 the shift is 30, so the scaled box spans 30 to 90,
        // centred on 60 as at full size.
        if (elapsed <= NotificationHandler.SLIDE_DURATION) {
            float progress = this.animation.valueNow(time);
            RenderMatrices.translate((1 - progress) * (this.width + AvatarNotification.AVATAR_OFFSET) / 2, (1 - progress) * this.height / 2, 0);
            RenderMatrices.scale(progress, progress, 1);
        }

        // Render Background
        PlacedElement backgroundQuad = new PlacedElement(
                RenderLayer.WITH_CATEGORY,
                RenderMatrices.currentModelMatrix(),
                0,
                0,
                0.1f,
                this.width + AvatarNotification.AVATAR_OFFSET,
                this.height,
                ShapeStyle.ShapeStyleBuilder.defaults()
                        .setBackground(new PairKey(AvatarNotification.BACKGROUND_STYLE2, this.color.getRGB()))
                        .setShadowRadius(AvatarNotification.CORNER_RADIUS2)
                        .build());
        queue.submit(RenderPhase.GUI_END, backgroundQuad);

        // Render avatar
        if (this.avatar != null) {
            // A 16×16 quad 4 units from the left edge, centred vertically but one unit low: a
            // height of 32 gives y = 16 - 8 + 1 = 9. It samples the 8×8 region at (8, 8) of a
            // 64×64 texture.
            PlacedElement avatarQuad = new PlacedElement(
                    RenderLayer.WITH_CATEGORY,
                    RenderMatrices.currentModelMatrix(),
                    4,
                    this.height / 2f - 8 + 1,
                    0.2f,
                    16,
                    16,
                    ShapeStyle.ShapeStyleBuilder.defaults()
                            .setBackground(new TintedTextureRegion(this.avatar, 8, 8, 8, 8, 64, 64, -1))
                            .build());
            queue.submit(RenderPhase.GUI_END, avatarQuad);

            // Same placement at a higher z, sampling the region at (40, 8) instead.
            PlacedElement avatarOverlay = new PlacedElement(
                    RenderLayer.WITH_CATEGORY,
                    RenderMatrices.currentModelMatrix(),
                    4,
                    this.height / 2f - 8 + 1,
                    0.3f,
                    16,
                    16,
                    ShapeStyle.ShapeStyleBuilder.defaults()
                            .setBackground(new TintedTextureRegion(this.avatar, 40, 8, 8, 8, 64, 64, -1))
                            .build());
            queue.submit(RenderPhase.GUI_END, avatarOverlay);
        }

        // Moves past the avatar column and forward by 1 in z, then applies the idle scale used by
        // both title and description.
        RenderMatrices.translate(AvatarNotification.AVATAR_OFFSET, 0, 1);
        RenderMatrices.scale(Notification.SCALE_IDLE, Notification.SCALE_IDLE, 1);

        // Render Title
        Placement title = new Placement(ValueKey.DEFAULT_PRIMARY, RenderMatrices.currentModelMatrix(),
                Notification.ICON_X, Notification.ICON_Y, FormattedText.fromString(this.title),
                TextStyle2.Builder.obtain().build());

        queue.submit(RenderPhase.GUI_END, title);

        // Render Description
        RenderMatrices.scale(1.25f, 1.25f, 1);
        // Together with the 1.25 scale above, description text is drawn 1.25 × TEXT_SCALE larger
        // than the title.
        RenderMatrices.scale(Notification.TEXT_SCALE, Notification.TEXT_SCALE, 1);

        for (int i = 0; i < this.lines.size(); i++) {
            // Lines after the first start LINE_GAP further left. Lines are 14 units apart from
            // TEXT_START_Y, so line i = 2 sits at TEXT_START_Y + 28.
            int lineX = Notification.TEXT_PADDING;

            if (i != 0)
                lineX -= Notification.LINE_GAP;

            // Each line reuses the title placement through toBuilder, replacing the content,
            // offsets and text style with a fixed solid color.
            queue.submit(
                    RenderPhase.GUI_END,
                    title.toBuilder()
                            .setContent(FormattedText.fromOrdered(this.lines.get(i)))
                            .setOffsetX(lineX)
                            .setOffsetY(Notification.TEXT_START_Y + (int) (i * 14.0F))
                            .setLayer(TextStyle2.Builder.obtain().textBrush(new SolidColor(-4934477)).build())
                            .build()
            );
        }

        if (this.avatar != null) {
            this.bindAvatarTexture();
        }

        RenderMatrices.popStack();
    }

    /**
     * Nearest filtering on both min and mag keeps the 8×8 skin pixels sharp when they are drawn at
     * 16×16.
     */
    private void bindAvatarTexture() {
        // Bind the texture
        GlStateManager._bindTexture(RenderMatrices.getGlTextureId(this.avatar));

        // Set filtering parameters
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
    }

    /**
     * Create a new AvatarNotification
     * @param playerUUID player UUID
     * @param title title
     * @param description description
     * @param notific receives the created notification
     */
    public static void createWithAvatar(UUID playerUUID, String title, String description, Consumer<AvatarNotification> notific){
        // The callback's avatar may be null, which the constructor accepts. Each notification made
        // here has its duration set to 3000 ms.
        SkinFetchUtil.fetchSkin(playerUUID, avatar -> {
            AvatarNotification notification = new AvatarNotification(avatar, title, description);
            notification.setDuration(3000L);
            notific.accept(notification);
        });
    }
}
