package net.selvotro.feather;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_5481;

/**
 * Adapts StyledString to StringVisitable. substring and split return new WrappedText instances
 * around the resulting pieces.
 */
public final class WrappedText implements StringVisitable {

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
	public class_5481 getOrderedText() {
		return toMinecraftText();
	}

	@Override
	public int getWidth() {
		return this.text.getWidth();
	}

	@Override
	public boolean isEmpty() {
		// Emptiness is based on character length, not on rendered width.
		return this.getLength() == 0;
	}

	@Override
	public int getLength() {
		return this.text.length();
	}

	@Override
	public StringVisitable substring(int start, int end) {
		return new WrappedText(this.text.substring(start, end));
	}

	@Override
	public List<StringVisitable> splitBy(char splitBy) {
		return this.text.split(splitBy).stream().map(WrappedText::new).collect(Collectors.toList());
	}

	@Override
	public List<StringVisitable> splitAt(int splitAt) {
		// Delegates to StyledString.wrap with ' ' as the break character, wrapping each piece.
		return this.text.wrap(splitAt, ' ').stream().map(WrappedText::new).collect(Collectors.toList());
	}

}
