/*
 * Wraps a class_2561 as a TextSequence and answers length, slicing, splitting and wrapping queries
 * from the formatted sequence that method_30937 produces. Slices and split pieces are rebuilt
 * through StyledText.fromFormatted and come back as FlowText, and wrapped lines come back through
 * TextSequence.ofSequence, so only the whole text stays a ComponentText. Equality and hashing
 * depend on the wrapped component alone.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

public final class ComponentText implements TextSequence {
    private final class_2561 component;

    ComponentText(class_2561 component) {
        this.component = component;
    }

    public class_2561 getComponent() {
        return this.component;
    }

    @Override
    public int getCodePointCount() {
        return Fonts.textWidth(this.component);
    }

    @Override
    public String toString() {
        return this.component.getString();
    }

    @Override
    public class_5481 toSequence() {
        return this.component.method_30937();
    }

    @Override
    public boolean isEmpty() {
        // Length is measured on the formatted sequence, so this is true exactly when that measure
        // is zero.
        return this.getLength() == 0;
    }

    @Override
    public int getLength() {
        return FormattedTextUtil.length(this.component.method_30937());
    }

    @Override
    public TextSequence substring(int start, int end) {
        // Each call rebuilds a StyledText from the formatted sequence, and start and end index
        // into that rebuilt text.
        StyledText text = StyledText.fromFormatted(this.component.method_30937(), false);
        return new FlowText(text.slice(start, end));
    }

    @Override
    public List<TextSequence> split(char ch) {
        StyledText text = StyledText.fromFormatted(this.component.method_30937(), false);
        return text.splitOn(ch).stream().map(t -> new FlowText(t)).collect(Collectors.toList());
    }

    @Override
    public List<TextSequence> wrap(int width) {
        return TextUtils.wrapText(this.component, width).stream().map(TextSequence::ofSequence).toList();
    }

    @Override
    public StyledText getStyle() {
        StyledText text = StyledText.fromFormatted(this.component.method_30937(), false);
        return text;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ComponentText)) return false;
        final ComponentText other = (ComponentText) o;
        final Object this$component = this.getComponent();
        final Object other$component = other.getComponent();
        if (this$component == null ? other$component != null : !this$component.equals(other$component)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // With a null component the result is 1*59+43 = 102; otherwise it is 59 plus the
        // component's hash.
        final int PRIME = 59;
        int result = 1;
        final Object $component = this.getComponent();
        result = result * PRIME + ($component == null ? 43 : $component.hashCode());
        return result;
    }
}
