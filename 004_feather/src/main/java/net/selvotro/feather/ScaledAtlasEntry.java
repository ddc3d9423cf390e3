/*
 * Wraps one UiElement as the only child of a resizable panel. Size, content and visibility come
 * from that delegate. When the child lays itself out again, the panel schedules its own relayout
 * and resets the optional HudElement listener.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public class ScaledAtlasEntry extends ResizablePanel {

    protected final UiElement delegate;
    private final @Nullable HudElement listener;

    public ScaledAtlasEntry(@Nullable HudElement listener, UiElement delegate) {
        // The initial panel size rounds the delegate's float size up, so 10.2 by 7.0 becomes 11 by
        // 7. The getters below then report the child's exact float size instead.
        super(null,
                (int) Math.ceil(delegate.getWidth()),
                (int) Math.ceil(delegate.getHeight()),
                false, false, false, false
        );

        this.listener = listener;
        this.delegate = delegate;
        this.addChild(delegate);
    }

    @Override
    public float getWidth() {
        // getFirstChild is the delegate added in the constructor, as long as no other child is
        // inserted ahead of it.
        return this.getFirstChild().getWidth();
    }

    @Override
    public float getHeight() {
        return this.getFirstChild().getHeight();
    }

    @Override
    public BorderedSprite getContent() {
        return this.delegate.getContent();
    }

    @Override
    public void setContent(BorderedSprite content) {
        this.delegate.setContent(content);
    }

    @Override
    public boolean isHidden() {
        return this.hidden || this.delegate.isHidden();
    }

    /**
     * The delegate's size is copied before the superclass stretch runs, so that stretch starts
     * from the delegate's current size.
     */
    @Override
    public void layoutStretch() {
        this.setWidth(this.delegate.getWidth());
        this.setHeight(this.delegate.getHeight());

        super.layoutStretch();
    }

    @Override
    protected void onChildRelayout(int child) {
        // The relayout is requested even when there is no listener; the reset happens only when
        // one was supplied.
        this.requestRelayout();
        if (this.listener == null) {
            return;
        }

        this.listener.reset();
    }
}
