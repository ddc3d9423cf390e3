/*
 * Holds one toast card: a title, a description wrapped into lines, a size derived from the line
 * count, a colour and an entry tween. Both constructors end in setup, which fixes lines and height
 * once, so later changes to width neither rewrap nor resize the card. NotificationHandler starts
 * the tween and start time, then calls render each frame with a position and the time since that
 * start. render draws the background, then the title at 0.8 scale, then each description line at
 * 0.7, all inside one pushed matrix that it pops before returning.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

/**
 * A timed toast with a title and wrapped description, drawn through the HUD queue.
 */
public class Notification {
    protected static final float SCALE_IDLE = 0.8f;
    protected static final int ICON_X = 6;
    protected static final int ICON_Y = 8;
    protected static final float TEXT_SCALE = 0.7f;
    /**
     * The wrap width is width / TEXT_WRAP_FACTOR. For 160 this is about 217.1, truncated to 217.
     */
    protected static final float TEXT_WRAP_FACTOR = 0.7368421F;
    protected static final int LINE_GAP = 5;
    protected static final int TEXT_PADDING = 8;
    /**
     * The value 23 is both the first description line's y offset in render and the base of the
     * height sum in setup.
     */
    protected static final int TEXT_START_Y = 17 + 6;
    protected static final int EXTRA_HEIGHT = 2;
    protected static final float LINE_HEIGHT = 9.0F;
    private static final TextureRegion BACKGROUND_STYLE = new TextureRegion(UiResources.NOTIFICATION_TEXTURE, 110, 104, 54, 54, 56, 50);
    private static final float CORNER_RADIUS = 3;
    /**
     * NotificationHandler sets this when the card becomes visible, and render receives the current
     * time minus this as elapsed.
     */
    protected long startTime;
    protected long duration = 2000;
    protected String title;
    protected List<class_5481> lines;
    protected int width = 160;
    protected int height;
    protected Color color;
    protected Tween animation;

    public Notification(String title, String description) {
        // Only strings starting with "feather." are treated as translation keys. Others are shown
        // as given.
        if (title.startsWith("feather.")) {
            title = TextUtil.translate(title);
        }

        if (description.startsWith("feather.")) {
            description = TextUtil.translate(description);
        }

        this.setup(title, TextUtil.literal(description));
    }

    /**
     * Unlike the String constructor, this one does not check the title for a "feather." key, so
     * the title is shown as given.
     */
    public Notification(String title, class_2561 description) {
        this.setup(title, description);
    }

    private void setup(String title, class_2561 description) {
        this.title = title;
        this.lines = TextUtil.wrapLines(description, (int) (this.width / TEXT_WRAP_FACTOR));
        // Height is (23 + lines × 14) × 0.7, truncated, plus 2. One line gives 27 and two lines
        // give 37.
        this.height = (int) ((TEXT_START_Y + this.lines.size() * (9 + 5)) * TEXT_SCALE) + EXTRA_HEIGHT;
        this.animation = new Tween();
        // The colour comes from the settings at construction. A later setColor overrides it.
        this.setColor(ModuleRegistry2.lazy(CoreModule.class).getValue().getConfig()
                .mainColor);
    }

    public void render(BufferSource buffer, int x, int y, long time, long elapsed, HudLayerRenderer queue) {
        RenderMatrices.pushStack();
        RenderMatrices.translate(x, y, 100);

        // During the first SLIDE_DURATION ms the card grows about its centre. At progress 0.5 with
        // width 160, it is shifted 40 right.
        if (elapsed <= NotificationHandler.SLIDE_DURATION) {
            float progress = this.animation.valueNow(time);
            RenderMatrices.translate((1 - progress) * this.width / 2, (1 - progress) * this.height / 2, 0);
            RenderMatrices.scale(progress, progress, 1);
        }

        // Render Background
        PlacedElement backgroundQuad = new PlacedElement(
                RenderLayer.WITH_CATEGORY,
                RenderMatrices.currentModelMatrix(),
                0,
                0,
                0.1f,
                this.width,
                this.height,
                ShapeStyle.ShapeStyleBuilder.defaults()
                        .setBackground(new PairKey(Notification.BACKGROUND_STYLE, this.color.getRGB()))
                        .setShadowRadius(Notification.CORNER_RADIUS)
                        .build());
        queue.submit(RenderPhase.GUI_END, backgroundQuad);

        // The background sits at z 0.1, and this extra unit keeps the text in front of it.
        RenderMatrices.translate(0, 0, 1);
        RenderMatrices.scale(Notification.SCALE_IDLE, Notification.SCALE_IDLE, 1);

        // Render Title
        Placement title = new Placement(ValueKey.DEFAULT_PRIMARY, RenderMatrices.currentModelMatrix(),
                ICON_X, ICON_Y, FormattedText.fromString(this.title),
                TextStyle2.Builder.obtain().build());

        queue.submit(RenderPhase.GUI_END, title);

        // Render Description
        RenderMatrices.scale(1.25f, 1.25f, 1);
        // The 1.25 cancels the 0.8 title scale (0.8 × 1.25 = 1), so lines end up at TEXT_SCALE,
        // 0.7, the same factor setup used for the height.
        RenderMatrices.scale(Notification.TEXT_SCALE, Notification.TEXT_SCALE, 1);

        for (int i = 0; i < this.lines.size(); i++) {
            // The first line starts at x 8 and every later line at 3, in the scaled text space.
            int lineX = TEXT_PADDING;

            if (i != 0)
                lineX -= LINE_GAP;

            // The title placement holds the matrix from before the two scale calls, so each line
            // takes the current one. Line i sits at 23 + 14i, so the second line is at 37, and
            // this 14 matches the 9 + 5 step in setup's height.
            queue.submit(
                    RenderPhase.GUI_END,
                    title.toBuilder()
                            .setTransform(RenderMatrices.currentModelMatrix())
                            .setContent(FormattedText.fromOrdered(this.lines.get(i)))
                            .setOffsetX(lineX)
                            .setOffsetY(Notification.TEXT_START_Y + (int) (i * 14.0F))
                            .setLayer(TextStyle2.Builder.obtain().textBrush(new SolidColor(-4934477)).build())
                            .build()
            );
        }

        // Pops the push at the top, so the next card in NotificationHandler's loop starts from the
        // caller's matrix.
        RenderMatrices.popStack();
    }

    /**
     * NotificationHandler calls this together with setStartTime as the card leaves the pending
     * queue, before its first render.
     */
    public void startEntryAnimation(long time) {
        // The entry animation runs linearly from 0 to 1 over SLIDE_DURATION.
        this.animation.reset(time, NotificationHandler.SLIDE_DURATION, 0, value -> value, 1);
    }

    public Notification setColor(Color color) {
        this.color = color;
        return this;
    }

    /**
     * NotificationHandler begins the slide-out only after the oldest card has been timed past this
     * value, counting from when it became the oldest.
     */
    public Notification setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public int getWidth() {
        return width;
    }

    /**
     * NotificationHandler stacks the cards by this height plus a 5-unit gap.
     */
    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
