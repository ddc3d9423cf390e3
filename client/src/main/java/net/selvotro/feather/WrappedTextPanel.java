/*
 * A vertical layout container that shows text as one ColoredText child per line. Every input form
 * ends up as child lines stacked downward. accept clears the old lines, splits the text on newline
 * characters and adds a child for each piece. addChild records every child that is a TextSink in
 * children2, so children2 is the set that finish removes and that the colour, style and shadow
 * setters reach. getStyle rebuilds a plain string from those children.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

public class WrappedTextPanel extends LayoutContainer implements TextSink {
    /**
     * This holds only children that are TextSinks, in the order they were added; other children
     * are laid out but never tracked here.
     */
    private List<TextSink> children2 = new ArrayList<>();

    public WrappedTextPanel(FormattedText text) {
        // The parent widget starts at zero position and size, and the children stack in the DOWN
        // direction.
        super(new ParentWidget(0, 0, 0, 0), 0, LinearLayout.Direction.DOWN);
        accept(text);
    }

    public WrappedTextPanel(String text) {
        super(new ParentWidget(0, 0, 0, 0), 0, LinearLayout.Direction.DOWN);
        appendText(text);
    }

    public WrappedTextPanel(class_5481 text) {
        super(new ParentWidget(0, 0, 0, 0), 0, LinearLayout.Direction.DOWN);
        appendOrdered(text);
    }

    public WrappedTextPanel(class_2561 text) {
        super(new ParentWidget(0, 0, 0, 0), 0, LinearLayout.Direction.DOWN);
        appendText(text);
    }

    /**
     * Each newline starts a new ColoredText child in accept.
     */
    private List<FormattedText> splitLines(FormattedText text) {
        return text.splitBy('\n');
    }

    public List<TextSink> getChildren() {
        return this.children2;
    }

    @Override
    public void addChild(UiElement element) {
        super.addChild(element);
        // Only TextSink children are tracked, so non-text children survive finish and ignore
        // colour changes.
        if (element instanceof TextSink) {
            TextSink child = (TextSink) element;
            this.children2.add(child);
        }

    }

    /**
     * Removes each tracked child from the panel, then clears the list.
     */
    @Override
    public void finish() {
        for (TextSink child : this.children2) {
            // Removal goes through getSelf, so each tracked child must return the element it was
            // added as, or it stays in the layout.
            this.removeChild(child.getSelf());
        }

        this.children2.clear();
    }

    @Override
    public void accept(FormattedText text) {
        // Old lines are cleared first, so repeated calls replace the text instead of appending to
        // it.
        this.finish();
        // Empty text still yields a single empty line, so the panel never ends up with no text
        // child.
        if (text.isEmpty()) {
            this.addChild(new ColoredText(FormattedText.EMPTY));
        } else {
            for (FormattedText line : this.splitLines(text)) {
                this.addChild(new ColoredText(line));
            }

        }
    }

    @Override
    public void setRgb(int red, int green, int blue) {
        for (TextSink child : this.children2) {
            child.setRgb(red, green, blue);
        }

    }

    @Override
    public void setStyle(ColorSetting style) {
        for (TextSink child : this.children2) {
            child.setStyle(style);
        }

    }

    @Override
    public void setShadow(boolean hovered) {
        for (TextSink child : this.children2) {
            child.setShadow(hovered);
        }

    }

    @Override
    public FormattedText getStyle() {
        // Each child's style text is appended with no separator, so the returned plain text does
        // not keep the line breaks between children.
        StringBuilder builder = new StringBuilder();
        for (TextSink child : this.children2) {
            builder.append(child.getStyle().toString());
        }

        return FormattedText.plain(builder.toString());
    }
}
