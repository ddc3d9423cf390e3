package net.selvotro.feather;

import io.github.humbleui.skija.Data;
import io.github.humbleui.skija.FontMgr;
import io.github.humbleui.skija.FontStyle;
import io.github.humbleui.skija.Typeface;
import io.github.humbleui.skija.paragraph.FontCollection;
import io.github.humbleui.skija.paragraph.TypefaceFontProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The fonts from {@link FontCatalog} as a shared Skija {@link FontCollection}.
 *
 * <p>
 * Each font file is registered under a family name made from its file name,
 * and theme faces under names made from their digests. Fonts are registered
 * from bytes read from the classpath, so this works straight out of a JAR.
 */
public final class FlowFonts {

	private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("FlowFonts");

	/**
	 * Guards the mutable font state below so it is always seen as one
	 * consistent view.
	 */
	public static final Object LOCK = new Object();

	/**
	 * Null until first use, then replaced whenever setThemes rebuilds.
	 */
	private static @Nullable FontCollection fontCollection;
	/**
	 * Paths registered in the current provider. It is cleared on rebuild, while typefaceByPath
	 * keeps the loaded faces.
	 */
	private static final Map<String, String> familyByPath = new HashMap<>();

	/**
	 * Loaded typefaces by resource path, kept across rebuilds so each file is
	 * decoded once.
	 */
	private static final Map<String, Typeface> typefaceByPath = new HashMap<>();

	/**
	 * Family names by font, cached so the same array is returned for the same
	 * font until the themes change.
	 */
	private static final Map<FlowFont, String[]> familiesByFont = new HashMap<>();

	/**
	 * Body and heading themes applied to the theme roles. Null falls back to the
	 * {@link FontCatalog} files.
	 */
	private static @Nullable FontTheme bodyTheme;
	private static @Nullable FontTheme headingTheme;

	/**
	 * Incremented whenever the themes change and the collection is rebuilt.
	 */
	private static volatile int version;

	private FlowFonts() {
	}

	/**
	 * Gets the shared font collection, building it on first use.
	 */
	public static FontCollection getFontCollection() {
		// Building under the lock makes sure the collection is created once, even with concurrent
		// first callers.
		synchronized (LOCK) {
			FontCollection current = fontCollection;
			if (current == null) {
				current = buildCollection();
				fontCollection = current;
			}
			return current;
		}
	}

	/**
	 * Gets the family names to shape with for {@code font}.
	 *
	 * <p>
	 * Body and heading hand the weight to the theme so it can pick the nearest
	 * face it actually loaded. The file roles resolve to the family they were
	 * registered under, or {@code sans-serif} if there is none. The array is
	 * cached per font.
	 */
	public static String[] getFamilies(FlowFont font) {
		synchronized (LOCK) {
			return resolveFamilies(font);
		}
	}

	/**
	 * Resolves the family array for {@code font}, building the collection first
	 * if needed. Callers hold {@link #LOCK}.
	 */
	private static String[] resolveFamilies(FlowFont font) {
		String[] families = familiesByFont.get(font);
		if (families == null) {
			// Builds first so familyByPath is filled. Otherwise a file role would miss its family
			// on first use and get cached as sans-serif.
			getFontCollection();

			FontTheme theme = themeFor(font.getFamily());
			String family = theme != null ? theme.getFamily(font.getWeight()) : familyByPath.get(resourceFor(font).method_12832());
			
			// A file that failed to load has no family and falls back to sans-serif. That result
			// stays cached until the themes change.
			families = new String[]{family != null ? family : "sans-serif"};
			familiesByFont.put(font, families);
		}
		return families;
	}

	/**
	 * The collection version; it changes whenever the themes change.
	 */
	public static int getVersion() {
		// Read without the lock, and volatile so the increment is seen by other threads.
		return version;
	}

	/**
	 * Sets the themes for the body and heading roles. Does nothing if Skia is not
	 * available. Themes with the same families as the current ones are stored
	 * without rebuilding the collection.
	 */
	public static void setThemes(@Nullable FontTheme body, @Nullable FontTheme heading) {
		// Without Skia the themes are not even stored.
		if (!SkiaBackend.isAvailable()) {
			return;
		}

		synchronized (LOCK) {
			// Compared before the fields are overwritten. When the families match, the new theme
			// objects are stored, but the collection, its registered faces, the caches and the
			// version all stay as they are.
			boolean same = sameTheme(bodyTheme, body) && sameTheme(headingTheme, heading);
			bodyTheme = body;
			headingTheme = heading;

			if (same) {
				return;
			}

			// registerFile skips paths already in familyByPath, so it has to be
			// cleared for the new provider to get every file.
			familyByPath.clear();
			familiesByFont.clear();

			// Layouts made with the old families must not be reused.
			TextLayout.clearAllCaches();

			// Bumped before the rebuild, under the same lock.
			version++;
			fontCollection = buildCollection();
		}
	}

	/**
	 * Whether {@code family} is a role the active themes own. Those can change at
	 * runtime, where the fixed file roles cannot.
	 */
	static boolean isThemeFamily(FlowFont.FontFamily family) {
		return family == FlowFont.FontFamily.PRIMARY || family == FlowFont.FontFamily.HEADING;
	}

	private static boolean sameTheme(@Nullable FontTheme current, @Nullable FontTheme next) {
		// Equal when both are null, the same object, or both have equal family arrays. Since
		// families come from digest prefix and weight, themes with the same digests and weights
		// count as the same.
		return current == next || (current != null && next != null && Arrays.equals(current.families, next.families));
	}

	private static @Nullable FontTheme themeFor(FlowFont.FontFamily family) {
		return switch (family) {
			case PRIMARY -> bodyTheme;
			// Heading falls back to the body theme when it has none of its own.
			case HEADING -> headingTheme != null ? headingTheme : bodyTheme;
			default -> null;
		};
	}

	/**
	 * One font selection for a role, expressed as one face per weight.
	 *
	 * <p>
	 * Each face is registered under its own family name, made from its digest
	 * and its weight.
	 */
	public static final class FontTheme implements AutoCloseable {

		private final int[] weights;

		/**
		 * One family per weight, parallel to {@link #weights}.
		 */
		final String[] families;

		private final Typeface[] typefaces;

		/**
		 * @param weights   weights to register, in any order. Each needs a typeface.
		 * @param sha256    digests that name the families. One for every weight above.
		 * @param typefaces loaded faces, one for every weight above.
		 */
		public FontTheme(int[] weights, List<String> sha256, Typeface[] typefaces) {
			// Needs at least one face, so closestIndex always has an index 0 to return.
			if (weights.length == 0 || weights.length != typefaces.length || weights.length != sha256.size()) {
				throw new IllegalArgumentException("A theme font needs one weight and digest per face");
			}

			// Shallow copies: the caller's arrays can change afterwards, but the Typeface objects
			// are shared, and close() closes them.
			this.weights = weights.clone();
			this.typefaces = typefaces.clone();

			this.families = new String[weights.length];
			for (int ind = 0; ind < weights.length; ind++) {
				String digest = sha256.get(ind);
				// Example: digest "abcdef0123…" at weight 700 gives "flow:theme-abcdef01-700". A
				// digest shorter than 8 characters is used whole.
				families[ind] = "flow:theme-" + digest.substring(0, Math.min(8, digest.length())) + "-" + weights[ind];
			}
		}

		/**
		 * The family to shape with for {@code weight}, choosing the nearest registered
		 * weight.
		 */
		public String getFamily(int weight) {
			return families[closestIndex(weight)];
		}

		/**
		 * The weight the family returned by {@link #getFamily(int)} will render
		 * at.
		 */
		public int getWeight(int weight) {
			return weights[closestIndex(weight)];
		}

		/**
		 * Resolves a requested weight to a registered one.
		 *
		 * <p>
		 * An exact match wins. For 400 to 500, heavier faces up to 500 come first,
		 * then lighter faces, then heavier ones. Below 400 lighter faces come first,
		 * above 500 heavier faces do. Within a group the nearest face wins.
		 */
		private int closestIndex(int weight) {
			// A strict comparison, so on equal scores the earlier face wins.
			int best = 0;
			int bestScore = Integer.MAX_VALUE;
			for (int ind = 0; ind < weights.length; ind++) {
				int score = weightScore(weights[ind], weight);
				if (score < bestScore) {
					bestScore = score;
					best = ind;
				}
			}
			return best;
		}

		/**
		 * The score groups are 1000, 2000 and 3000 apart, and distance breaks ties within a group.
		 * Example: asking for 450 with faces 400, 500 and 600 scores them 2050, 1050 and 3150, so
		 * 500 wins.
		 */
		private static int weightScore(int face, int weight) {
			if (face == weight) {
				return 0;
			}
			boolean heavier = face > weight;

			int distance = Math.abs(face - weight);
			if (weight >= 400 && weight <= 500) {
				if (heavier && face <= 500) {
					return 1000 + distance;
				}
				return heavier ? 3000 + distance : 2000 + distance;
			}
			if (weight < 400) {
				return heavier ? 2000 + distance : 1000 + distance;
			}
			// Above 500, heavier faces come first. Example: asking for 700 with faces 600 and 800
			// scores them 2100 and 1100.
			return heavier ? 1000 + distance : 2000 + distance;
		}

		void register(TypefaceFontProvider provider) {
			for (int ind = 0; ind < typefaces.length; ind++) {
				provider.registerTypeface(typefaces[ind], families[ind]);
			}
		}

		@Override
		public void close() {
			for (Typeface typeface : typefaces) {
				typeface.close();
			}
		}
	}

	/**
	 * Style flags for matching {@code font} in the collection.
	 */
	public static FontStyle getFontStyle(FlowFont font) {
		FontTheme theme = themeFor(font.getFamily());
		if (theme != null) {
			// Bold is synthesized when a bold weight is asked for but the nearest
			// theme face is lighter than 600.
			boolean bold = font.getWeight() >= 600 && theme.getWeight(font.getWeight()) < 600;
			if (bold) {
				return font.isItalic() ? FontStyle.BOLD_ITALIC : FontStyle.BOLD;
			}
			return font.isItalic() ? FontStyle.ITALIC : FontStyle.NORMAL;
		}

		FontCatalog.FontFamily family = defaultFamily(font);
		if (family == null) {
			return FontStyle.NORMAL;
		}
		boolean bold = family.needsSyntheticBold(font.getWeight(), font.isItalic());
		boolean italic = family.needsSyntheticItalic(font.getWeight(), font.isItalic());
		if (bold) {
			return italic ? FontStyle.BOLD_ITALIC : FontStyle.BOLD;
		}
		return italic ? FontStyle.ITALIC : FontStyle.NORMAL;
	}

	private static FontCatalog.@Nullable FontFamily defaultFamily(FlowFont font) {
		return switch (font.getFamily()) {
			case SECONDARY -> FontCatalog.DEFAULT.secondary;
			// Icon families get no synthetic style.
			case ICONS_SOLID, ICONS_REGULAR, ICONS_BRANDS -> null;
			default -> FontCatalog.DEFAULT.primary;
		};
	}

	private static class_2960 resourceFor(FlowFont font) {
		return switch (font.getFamily()) {
			case SECONDARY -> FontCatalog.DEFAULT.secondary.select(font.getWeight(), font.isItalic()).location;
			case ICONS_SOLID -> FontCatalog.FONT_SOLID;
			case ICONS_REGULAR -> FontCatalog.FONT_REGULAR;
			case ICONS_BRANDS -> FontCatalog.FONT_BRANDS;
			default -> FontCatalog.DEFAULT.primary.select(font.getWeight(), font.isItalic()).location;
		};
	}

	private static FontCollection buildCollection() {
		TypefaceFontProvider provider = new TypefaceFontProvider();

		for (FlowFont.FontFamily family : FlowFont.FontFamily.values()) {
			// Register the file of every family at every weight, upright and italic.
			for (int weight = 100; weight <= 900; weight += 100) {
				registerFile(provider, resourceFor(new FlowFont(family, weight, false, 0.0F)));
				registerFile(provider, resourceFor(new FlowFont(family, weight, true, 0.0F)));
			}
		}

		if (bodyTheme != null) {
			bodyTheme.register(provider);
		}
		if (headingTheme != null) {
			headingTheme.register(provider);
		}

		FontCollection fonts = new FontCollection();
		fonts.setAssetFontManager(provider);
		fonts.setDefaultFontManager(FontMgr.getDefault());
		// Glyphs the asset fonts lack are looked up in the system's default font manager.
		fonts.setEnableFallback(true);
		return fonts;
	}

	/**
	 * Registers one font file under a family named after its file name. Files
	 * already registered are skipped.
	 *
	 * @param provider the in-memory font provider
	 * @param file     resource id of the underlying font file
	 */
	private static void registerFile(TypefaceFontProvider provider, class_2960 file) {
		String path = file.method_12832();
		// Already registered in this provider. familyByPath is cleared before every rebuild, so a
		// new provider registers each file again.
		if (familyByPath.containsKey(path)) {
			return;
		}

		Typeface typeface = typefaceByPath.get(path);
		if (typeface == null) {
			typeface = loadTypeface(file);
			if (typeface == null) {
				// A failed load is not cached, so each later call with this path tries again and
				// logs again.
				return;
			}
			typefaceByPath.put(path, typeface);
		}

		// The family is "flow:" plus the last path segment. Example: "font/a.ttf" becomes
		// "flow:a.ttf".
		String family = "flow:" + path.substring(path.lastIndexOf('/') + 1);
		provider.registerTypeface(typeface, family);
		familyByPath.put(path, family);
	}

	/**
	 * Reads a font resource from the classpath.
	 *
	 * @return Skia typeface or null if the file is missing or unreadable
	 */
	private static @Nullable Typeface loadTypeface(class_2960 file) {
		// The classpath location is "/assets/<namespace>/<path>".
		String resource = "/assets/" + file.method_12836() + "/" + file.method_12832();

		try (InputStream stream = FlowFonts.class.getResourceAsStream(resource)) {
			if (stream == null) {
				LOGGER.error("Missing flow font {}", resource);
				return null;
			}

			// The whole file is read into memory before Skia parses it.
			Typeface typeface = FontMgr.getDefault().makeFromData(Data.makeFromBytes(IOUtils.toByteArray(stream)));
			if (typeface == null) LOGGER.error("Skia could not read flow font {}", resource);
			return typeface;
		} catch (IOException ex) {
			LOGGER.error("Failed to read flow font {}", resource, ex);
			return null;
		}
	}

}
