/*
 * Lets a StyledString be used wherever FormattedText is expected. It converts to and from
 * class_5481 ordered text at the edges and delegates width, length and plain text to the wrapped
 * string.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_5481;

/**
 * Adapts StyledString to FormattedText. substring and split return new WrappedText instances
 * around the resulting pieces.
 */
public final class WrappedText implements FormattedText {

	protected final StyledString text;

	WrappedText(StyledString text) {
		this.text = text;
	}

	WrappedText(class_5481 text) {
		this(StyledString.fromOrderedText(text, false));
	}

	public class_5481 toMinecraftText() {
		return StyledString.toOrderedText(this.text);
	}

	@Override
	public String toString() {
		return this.text.getText();
	}

	@Override
	public class_5481 asOrderedText() {
		return toMinecraftText();
	}

	@Override
	public int getWidth() {
		return this.text.getWidth();
	}

	@Override
	public boolean isEmpty() {
		// Defined through length, so emptiness follows the length reported by StyledString.
		return this.length() == 0;
	}

	@Override
	public int length() {
		return this.text.length();
	}

	@Override
	public FormattedText substring(int start, int end) {
		return new WrappedText(this.text.substring(start, end));
	}

	@Override
	public List<FormattedText> splitBy(char splitBy) {
		return this.text.split(splitBy).stream().map(WrappedText::new).collect(Collectors.toList());
	}

	public List<FormattedText> splitAt(int splitAt) {
		// Delegates to StyledString.wrap with ' ' as the second argument and wraps each resulting
		// piece in a new WrappedText. Unlike splitBy, it carries no @Override.
		return this.text.wrap(splitAt, ' ').stream().map(WrappedText::new).collect(Collectors.toList());
	}

}
