/*
 * Extends the single-line text input for wrapped, multi-line editing. Shift+Enter inserts a
 * newline, up and down move the caret by line using the text layout, and the method that checks
 * new text against the length limit always allows it. Each render draws the selection rectangles
 * and the caret, and the caret listener is called only when the caret's top or height has changed.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import org.appliedenergistics.yoga.YogaEdge;
import org.jetbrains.annotations.Nullable;

@ProfileClass
public class MultilineTextInput extends TextInput {
    /**
     * Scratch array filled by getCaretBounds: index 0 is the caret x, 1 its top and 2 its height.
     * It is reused so the key and render paths do not allocate.
     */
    private final float[] caretBounds = new float[3];

    @Nullable
    private CaretListener caretListener;
    /**
     * NaN never equals any value, so the first render always counts as a change and notifies the
     * listener.
     */
    private float caretTop = Float.NaN;
    private float caretHeight = Float.NaN;

    public MultilineTextInput(boolean defaultInputProcessing) {
        super(defaultInputProcessing);
        setValue(TextElement.TEXT_WRAP, true);
    }

    public void setCaretListener(@Nullable CaretListener caretListener) {
        this.caretListener = caretListener;
    }

    @Override
    protected boolean isCenteredVertically() {
        return false;
    }

    @Override
    public void handleKeyPressed(KeyPressedEvent args) {
        // Key codes: 10 = enter, 38 = up, 40 = down
        int key = args.getKeycode();
        // Plain Enter is left to the superclass, so only Shift+Enter adds a line break.
        if (key == 10 && KeyStates.isShiftDown()) {
            insertText("\n");
            args.setHandled(true);
            return;
        }

        // At the first or last line moveVertically returns false, and the key falls through to the
        // superclass.
        if ((key == 38 || key == 40)
                && moveVertically(key == 38)) {
            args.setHandled(true);
            return;
        }

        super.handleKeyPressed(args);
    }

    @Override
    protected boolean fitsMaxLength(String newText) {
        return true;
    }

    @Override
    protected int getCharIndexAt(float localX, float localY) {
        TextLayout layout = buildLayout();
        if (layout == null) {
            return getCursor();
        }

        // Removes the left and top insets so the point is in the layout's own coordinates. Without
        // a layout, the current cursor is returned.
        return layout.getOffsetAt(
                localX - getEdgeInset(YogaEdge.LEFT),
                localY - getEdgeInset(YogaEdge.TOP)
        );
    }

    private boolean moveVertically(boolean up) {
        TextLayout layout = buildLayout();
        if (layout == null) {
            return false;
        }

        layout.getCaretBounds(getText(), getCursor(), caretBounds);
        // Probes one unit above the caret's top, or one unit below its bottom, so the point lands
        // on the next line.
        float y = up
                ? caretBounds[1] - 1
                : caretBounds[1] + caretBounds[2] + 1;
        if (y < 0 || y > layout.getHeight()) {
            return false;
        }

        // Keeps the caret's x, so the caret lands in the same column where the target line is long
        // enough. The shift state is passed on with the move.
        moveTo(layout.getOffsetAt(caretBounds[0], y), KeyStates.isShiftDown());
        return true;
    }

    @Override
    protected void renderSelectionAndCaret(DrawContext context, TextLayout layout, Marker5 brush, float left, float top) {
        int start = Math.min(getCursor(), getSelectionAnchor());
        int end = Math.max(getCursor(), getSelectionAnchor());
        if (end > start) {
            float[] rects = layout.getSelectionRects(start, end);
            context.pushAlpha(0.35f);
            // Rectangles come as flat groups of four (left, top, right, bottom). Width and height
            // are the differences, and a trailing incomplete group is skipped.
            for (int i = 0; i + 3 < rects.length; i += 4) {
                context.drawRoundedRect(
                        left + rects[i],
                        top + rects[i + 1],
                        rects[i + 2] - rects[i],
                        rects[i + 3] - rects[i + 1],
                        brush,
                        null
                );
            }
            context.popTransform();
        }

        layout.getCaretBounds(getText(), getCursor(), caretBounds);
        // Runs before the visibility check, so the listener follows the caret even while it is
        // hidden.
        updateCaret(top + caretBounds[1], caretBounds[2]);
        if (!isCaretVisible()) {
            return;
        }

        Marker5 caretBrush = getOptional(CARET_COLOR).orElse(brush);
        context.drawRoundedRect(left + caretBounds[0], top + caretBounds[1], 1, caretBounds[2], caretBrush, null);
    }

    private void updateCaret(float top, float height) {
        if (top == caretTop && height == caretHeight) {
            return;
        }

        caretTop = top;
        caretHeight = height;
        if (caretListener != null) {
            caretListener.onCaretMoved(top, height);
        }
    }

    private String getText() {
        return getContent().orElse(TextSequence.EMPTY).toString();
    }

    @FunctionalInterface
    public interface CaretListener {
        void onCaretMoved(float top, float height);
    }
}
