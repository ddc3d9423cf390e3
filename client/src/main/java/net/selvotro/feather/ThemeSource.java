package net.selvotro.feather;

import org.jetbrains.annotations.NotNullByDefault;

/**
 * A theme provider that can be filtered through a {@link BlendState}.
 *
 * <p>A {@code ThemeSource} maps a numeric color index to a
 * {@link Swatch} describing how that color should be rendered.
 */
@NotNullByDefault
public interface ThemeSource {

	/**
	 * Returns the palette state mapped to the given color index.
	 *
	 * @param index the color index
	 * @return the palette state mapped to the given index
	 */
	Swatch getPalette(int index);

	/**
	 * Returns this palette provider filtered through the given blend state.
	 *
	 * @param filter the blend filter to apply to the palette
	 * @return a palette source with the filter applied
	 */
	ThemeSource withFilter(BlendState filter);

}
