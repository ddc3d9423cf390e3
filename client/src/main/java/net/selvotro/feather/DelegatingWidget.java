/*
 * Wraps one UiElement as a ResizableWidget: the delegate is added as a child, the starting size is
 * the delegate's size rounded up, and background and hidden state are read from or forwarded to
 * it. Width and height are read from the first child rather than from the delegate field.
 */
package net.selvotro.feather;

public class DelegatingWidget extends ResizableWidget {
    protected final UiElement delegate;

    public DelegatingWidget(UiElement delegate) {
        // Sizes are rounded up, e.g. 10.2 by 7.0 becomes 11 by 7.
        super(null, (int) Math.ceil(delegate.getWidth()), (int) Math.ceil(delegate.getHeight()), false, false, false, false);
        this.delegate = delegate;

        this.addChild(delegate);
    }

    @Override
    public float getWidth() {
        return this.getFirstChild().getWidth();
    }

    @Override
    public float getHeight() {
        return this.getFirstChild().getHeight();
    }

    @Override
    public ParentWidget getBackground() {
        return this.delegate.getBackground();
    }

    @Override
    public void setBackground(ParentWidget background) {
        this.delegate.setBackground(background);
    }

    @Override
    public boolean isHidden() {
        return this.hidden || this.delegate.isHidden();
    }

    @Override
    public void updateAnchoredSize() {
        // Copies the delegate's current size first so the superclass anchoring works from its
        // latest size.
        setWidth(this.delegate.getWidth());
        setHeight(this.delegate.getHeight());
        super.updateAnchoredSize();
    }
}
