/*
 * Lays out one chat line as a horizontal flex row that holds a text element, with an optional
 * coloured tag strip along the left edge and, on the first line, the sender's 8x8 head beside the
 * text. The tag width and the avatar offset are reserved as the text's left margin, and the strip
 * and head are painted into that gap. The head is drawn either inside render or through the
 * separate pass that getSubmitter offers. Both paths translate to the same spot and call drawHead.
 */
package net.selvotro.feather;

import java.util.Optional;

import net.minecraft.class_640;

import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.jetbrains.annotations.Nullable;

public final class ChatLine extends Box {

    /**
     * Width of the coloured tag strip in points, drawn from x 0.
     */
    static final int TAG_INSET = 2;
    static final float HEAD_SIZE = 8.0f;
    static final float TAG_GAP = TAG_INSET;
    /**
     * Margin reserved for the head column: 8 + 2 + 1 = 11 points.
     */
    static final float AVATAR_OFFSET = HEAD_SIZE + TAG_GAP + 1.0f;

    /**
     * Built once from tagColor and null when no colour was given, which removes the strip and
     * makes the tag width zero.
     */
    @Nullable
    private final BoxStyle tagBadge;

    private final boolean firstLine;
    /**
     * Queried on every visibility check, so the head appears only while the sender lookup holds a
     * value.
     */
    private final ValueObservable<Optional<class_640>> senderInfo;
    private final BooleanFlags options;

    private final TextElement text;
    private boolean avatarShown;

    public ChatLine(@Nullable Integer tagColor, boolean isFirst, ValueObservable<Optional<class_640>> senderInfo,
                    BooleanFlags options, TextElement text, boolean avatarShown) {
        super("Chat Line");

        this.tagBadge = tagColor == null ? null : BoxStyle.BoxStyleBuilder.obtain()
            .setBackground(SolidColor.of(tagColor))
            .build();
        this.firstLine = isFirst;
        this.senderInfo = senderInfo;
        this.options = options;

        this.text = text;

        getStyleSet().addName("chat-line");
        setFlexGrow(0f);
        setFlexDirection(YogaFlexDirection.ROW);

        // Force the first setAvatarShown call (in this constructor) to apply regardless of state.
        this.avatarShown = !avatarShown;
        setAvatarShown(avatarShown);

        addChild(text);
    }

    /**
     * Shows or hides the avatar column by adjusting the text's left margin.
     */
    public void setAvatarShown(boolean shown) {
        if (shown == avatarShown) {
            return;
        }

        avatarShown = shown;
        // With a tag and the avatar shown, the margin is 2 + 11 = 13 points; with neither it is 0.
        // markLayoutDirty makes the new margin count on the next layout.
        text.setMargin(YogaEdge.LEFT, LayoutValue.ofPoints(getTagWidth() + (shown ? AVATAR_OFFSET : 0f)));
        markLayoutDirty();
    }

    private float getTagWidth() {
        return tagBadge == null ? 0.0f : TAG_INSET;
    }

    /**
     * Whether this line draws the sender's head: only the first line does, and only when avatars
     * are shown and a sender is known.
     */
    private boolean isHeadVisible() {
        return firstLine && avatarShown && this.senderInfo.get().isPresent();
    }

    /**
     * Vertical offset that aligns the head with the bottom of the line.
     */
    private float getHeadY() {
        return getLayoutHeight() - HEAD_SIZE;
    }

    @Override
    protected boolean isCacheable() {
        // A line that draws a head is not cached and is redrawn each time; lines without one may
        // be cached.
        return !isHeadVisible();
    }

    @Override
    public void render(GuiContext ctx, Opacity state) {
        super.render(ctx, state);

        ZLayerMatrixStack stack = ctx.getMatrixStack();

        // The strip is a 2-point-wide rectangle over the full line height, drawn on its own z
        // layer and faded with the line's opacity.
        if (tagBadge != null) {
            stack.nextZLayer();
            ctx.getSceneCollector().submit(new BackgroundRenderCommand(
                RenderState.OPAQUE_BLEND,
                ctx.createTransform(),
                0, 0, 0, TAG_INSET, this.getLayoutHeight(),
                this.tagBadge.withOpacity(state.getOpacity())
            ));
        }

        // Without the avatar column nothing more is drawn and the z layer is not advanced.
        if (!avatarShown) {
            return;
        }

        stack.nextZLayer();

        if (isHeadVisible()) {
            // The finally block pops the matrix even if drawing the head throws, so the stack
            // stays balanced.
            stack.pushMatrix();
            try {
                stack.translate(this.getTagWidth() + TAG_INSET, this.getHeadY());
                this.drawHead(ctx, state.getOpacity());
            } finally {
                stack.popMatrix();
            }
        }
    }

    @Override
    public void draw(DrawContext context) {
        super.draw(context);
        if (tagBadge != null)
            context.drawStyledBox(0, 0, TAG_INSET, this.getLayoutHeight(), this.tagBadge);
    }

    @Override
    public @Nullable Submitter getSubmitter() {
        var scene = this.getScene();
        // Only first lines inside a scene with a render target take the separate head pass.
        // The head draw still checks visibility.
        return this.firstLine && scene != null && scene.hasRenderTarget() ? this::draw : null;
    }

    @Override
    public void draw(GuiContext context, float opacity) {
        // Draws the same head as render does, but takes the opacity as a plain value instead of
        // from an Opacity state.
        if (!isHeadVisible()) {
            return;
        }

        ZLayerMatrixStack stack = context.getMatrixStack();
        stack.pushMatrix();
        try {
            stack.translate(getTagWidth() + TAG_INSET, getHeadY());
            this.drawHead(context, opacity);
        } finally {
            stack.popMatrix();
        }
    }

    private void drawHead(GuiContext ctx, float opacity) {
        // Unwraps the sender without a check, so each caller first confirms isHeadVisible.
        var senderInfo = this.senderInfo.get().get();
        // Two layers are cut from the 64x64 skin texture: the 8x8 region at (8,8) as the base and
        // the region at (40,8) as the overlay.
        BoxStyle baseHead = BoxStyle.BoxStyleBuilder.obtain()
            .setBackground(new TextureView(
                MinecraftAccess.getSkinTexture(senderInfo), 8, 8, 8, 8, 64, 64
            ))
            .setOpacity(opacity)
            .build();
        BoxStyle secondHeadLayer = BoxStyle.BoxStyleBuilder.obtain()
            .setBackground(new TextureView(
                MinecraftAccess.getSkinTexture(senderInfo), 40, 8, 8, 8, 64, 64
            ))
            .setOpacity(opacity)
            .build();

        // When the options' second flag is set, the head is drawn as two full 0-to-360-degree
        // arcs; otherwise it is drawn as two 8x8 rectangles.
        if (this.options.getFlagTwo().get()) {
            ArcSceneNode circleDataHead = new ArcSceneNode(
                RenderState.OPAQUE_BLEND, ctx.createTransform(),
                4, 4, 0, 4, 0, 0, 360,
                baseHead
            );

            // The overlay's transform is created while the stack is one z layer higher, so it
            // draws above the base. previousZLayer then restores the caller's layer before both
            // nodes are submitted.
            ctx.getMatrixStack().nextZLayer();

            ArcSceneNode circleDataHat = new ArcSceneNode(
                RenderState.OPAQUE_BLEND, ctx.createTransform(),
                4, 4, 0, 4, 0, 0, 360,
                secondHeadLayer
            );

            ctx.getMatrixStack().previousZLayer();

            ctx.getSceneCollector().submit(circleDataHead);
            ctx.getSceneCollector().submit(circleDataHat);
        } else {
            BackgroundRenderCommand rectDataBase = new BackgroundRenderCommand(
                RenderState.OPAQUE_BLEND, ctx.createTransform(), 0, 0, 0, HEAD_SIZE, HEAD_SIZE,
                baseHead
            );

            ctx.getSceneCollector().submit(rectDataBase);

            ctx.getMatrixStack().nextZLayer();
            // The overlay reuses the base command with the overlay style and a transform taken on
            // the raised layer.
            ctx.getSceneCollector().submit(rectDataBase.update(b -> {
                b.setStyle(secondHeadLayer);
                b.setTransform(ctx.createTransform());
            }));
            ctx.getMatrixStack().previousZLayer();
        }
    }
}
