/*
 * Shows multi-line formatted text by splitting it on newlines and stacking one ColoredText per
 * line in a downward flow with zero spacing. TextSink children are also tracked in their own list,
 * so each write removes the previous lines first and every style call reaches each tracked line.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

public class CompositeText extends SpacedLinearLayout implements TextSink {

    /**
     * Holds only the children that are TextSinks. flush and the style setters act on this list,
     * not on every layout child.
     */
    private List<TextSink> children2 = new ArrayList<>();

    public CompositeText(FormattedText text) {
        super(new BorderedSprite(0, 0, 0, 0), 0, FlowLayout.FlowDirection.DOWN);
        this.writeText(text);
    }

    public CompositeText(String s) {
        super(new BorderedSprite(0, 0, 0, 0), 0, FlowLayout.FlowDirection.DOWN);
        this.writeString(s);
    }

    public CompositeText(class_5481 class_) {
        super(new BorderedSprite(0, 0, 0, 0), 0, FlowLayout.FlowDirection.DOWN);
        this.writeOrderedText(class_);
    }

    public CompositeText(class_2561 class_) {
        super(new BorderedSprite(0, 0, 0, 0), 0, FlowLayout.FlowDirection.DOWN);
        this.writeComponent(class_);
    }

    public List<TextSink> getChildren() {
        return this.children2;
    }

    @Override
    public void addChild(UiElement element) {
        super.addChild(element);
        // Other element types join the layout but are never removed by flush.
        if (element instanceof TextSink) {
            TextSink sink = (TextSink) element;
            this.children2.add(sink);
        }
    }

    @Override
    public void flush() {
        for (TextSink child : this.children2) {
            // removeChild takes the layout element behind each sink, obtained through getSelf().
            this.removeChild(child.getSelf());
        }
        this.children2.clear();
    }

    @Override
    public void writeText(FormattedText text) {
        // Flushing first makes each write replace the previous lines instead of appending to them.
        this.flush();
        if (text.isEmpty()) {
            // Empty text still produces a single empty line, so the layout is never left without a
            // child.
            this.addChild(new ColoredText(FormattedText.EMPTY));
        } else {
            for (FormattedText line : this.splitLines(text)) {
                this.addChild(new ColoredText(line));
            }
        }
    }

    private List<FormattedText> splitLines(FormattedText text) {
        // '\n' is the only separator, so "a\nb" gives two ColoredText lines.
        return text.splitBy('\n');
    }

    @Override
    public void setColorRgb(int r, int g, int b) {
        for (TextSink child : this.children2) {
            child.setColorRgb(r, g, b);
        }
    }

    @Override
    public void setStyle(ChromaColor style) {
        for (TextSink child : this.children2) {
            child.setStyle(style);
        }
    }

    @Override
    public void setBold(boolean bold) {
        for (TextSink child : this.children2) {
            child.setBold(bold);
        }
    }

    @Override
    public FormattedText getStyleText() {
        // Concatenates each line's text, in order, into one string.
        StringBuilder builder = new StringBuilder();
        for (TextSink child : this.children2) {
            builder.append(child.getStyleText().toString());
        }
        return FormattedText.fromString(builder.toString());
    }
}
