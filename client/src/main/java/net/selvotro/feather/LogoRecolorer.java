package net.selvotro.feather;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Recolours the bundled logo images with the active theme's logo fill and
 * serves them as base64 PNG data URIs.
 */
public final class LogoRecolorer {

	private LogoRecolorer() {}

	private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("FlowThemeLogo");

	/**
	 * The gold menu logo resource.
	 */
	public static final String MENU_LOGO_PATH = "resource:/assets/dawn/textures/gui/menu/logo-gold.png";

	/**
	 * The web logo resource.
	 */
	public static final String WEB_LOGO_PATH = "resource:/assets/dawn/textures/gui/web/logo.png";

	/**
	 * Style class put on a logo image once it shows a recoloured source.
	 */
	public static final String WINDOW_LOGO_ART_KEY = "window-logo-art";

	/**
	 * Style class replaced by {@link #WINDOW_LOGO_ART_KEY} once a logo image
	 * shows a recoloured source.
	 */
	private static final String WINDOW_LOGO_IMAGE_KEY = "window-logo-image";

	/**
	 * Every bundled logo that can be recoloured.
	 */
	private static final String[] LOGO_RESOURCES = {MENU_LOGO_PATH, WEB_LOGO_PATH};

	/**
	 * Recoloured logo sets keyed by fill, in access order so the least
	 * recently used set is evicted first.
	 */
	private static final Map<String, Map<String, String>> recoloredCache =
			new LinkedHashMap<>(4, 0.75F, true);

	private static final int MAX_CACHED_RECOLORS = 3;

	private static final String RESOURCE_PREFIX = "resource:";

	/**
	 * Pick the logo fill to render, or {@code null} to leave the logo as
	 * drawn. The fill is only used when the theme marks {@code logo} as
	 * differing.
	 */
	@Nullable
	public static ResolvedTheme.Fill pickLogoFill(ResolvedTheme theme, Set<String> differs) {
		ResolvedTheme.Fill fill = theme.getLogo();
		return fill != null && differs.contains("logo") ? fill : null;
	}

	/**
	 * The logo fill currently applied, or {@code null} when the logo is drawn
	 * as is.
	 */
	@Nullable
	public static ResolvedTheme.Fill getActiveFill() {
		return activeFill;
	}

	/**
	 * Serialise a fill to CSS: a hex colour, or a {@code linear-gradient}
	 * for linear fills.
	 */
	public static String toCssGradient(ResolvedTheme.Fill fill) {
		if (fill.getType() != ResolvedTheme.Fill.FillType.LINEAR) {
			return toHexColor(fill.getColor());
		}
		StringBuilder out = new StringBuilder("linear-gradient(")
				.append(formatNumber(fill.getAngle())).append("deg");
		int[] colors = fill.getColors();
		float[] stops = fill.getStops();
		for (int i = 0; i < colors.length; i++) {
			out.append(", ").append(toHexColor(colors[i]));
			// Colours beyond the stops array are written without a position. A stop of 0.25 is
			// written as 25%.
			if (i < stops.length) {
				out.append(' ').append(formatNumber(stops[i] * 100f)).append('%');
			}
		}
		return out.append(')').toString();
	}

	private static String toHexColor(int color) {
		// Alpha is dropped: 0x80FF8800 becomes "#FF8800".
		return String.format(Locale.ROOT, "#%06X", color & 0xFFFFFF);
	}

	private static String formatNumber(float value) {
		// Whole numbers print without a fraction: 90.0 gives "90", while 12.5 gives "12.5".
		return value == Math.rint(value)
				? String.valueOf((int) value)
				: String.valueOf(value);
	}

	/**
	 * The fill the logo sources are currently redrawn with.
	 */
	@Nullable
	private static volatile ResolvedTheme.Fill activeFill = null;

	/**
	 * Bake every bundled logo in the fill's colour ahead of time.
	 */
	static void preloadRecolors(@Nullable ResolvedTheme.Fill fill) {
		if (fill == null) {
			return;
		}
		bakeRecolors(fill);
	}

	private static Map<String, String> bakeRecolors(ResolvedTheme.Fill fill) {
		// The CSS text is the cache key, so fills that serialise the same share one baked set.
		String key = toCssGradient(fill);
		synchronized (recoloredCache) {
			Map<String, String> ready = recoloredCache.get(key);
			if (ready != null) {
				return ready;
			}
		}
		// The lock is not held while baking, so two threads may bake the same fill. The later put
		// replaces the earlier, equivalent set.
		Map<String, String> sources = new HashMap<>();
		for (String resource : LOGO_RESOURCES) {
			String recolored = recolorResource(resource, fill, 0);
			// A logo that fails to recolour is left out, and recolorSource then keeps the original
			// source for it.
			if (recolored != null) {
				sources.put(resource, recolored);
			}
		}
		Map<String, String> baked = Collections.unmodifiableMap(sources);
		synchronized (recoloredCache) {
			recoloredCache.put(key, baked);
			// In access order the iterator starts at the least recently used key. The entry just
			// put is the most recent, so it stays.
			Iterator<String> oldest = recoloredCache.keySet().iterator();
			while (recoloredCache.size() > MAX_CACHED_RECOLORS && oldest.hasNext()) {
				oldest.next();
				oldest.remove();
			}
		}
		return baked;
	}

	static void setActiveFill(@Nullable ResolvedTheme.Fill fill) {
		activeFill = fill;
	}

	/**
	 * Point a logo source URI at the recoloured asset.
	 */
	public static String recolorSource(String source) {
		ResolvedTheme.Fill fill = activeFill;
		// Without an active fill no source is mapped, and every source is returned unchanged.
		String resource = fill == null ? null : findLogoResource(source);
		if (resource == null) {
			return source;
		}
		String recolored = bakeRecolors(fill).get(resource);
		return recolored == null ? source : recolored;
	}

	/**
	 * Point a logo image at its recoloured source and swap its
	 * {@link #WINDOW_LOGO_IMAGE_KEY} style class for
	 * {@link #WINDOW_LOGO_ART_KEY}.
	 */
	public static void applyToImage(ImageElement image) {
		String source = image.getSource();
		String recolored = recolorSource(source);
		// An unchanged source means there is no fill or the source is not a logo, so the style
		// class is left as is.
		if (recolored.equals(source)) {
			return;
		}
		image.setSource(recolored);
		if (image.getStyleSet().containsName(WINDOW_LOGO_IMAGE_KEY)) {
			image.getStyleSet().removeName(WINDOW_LOGO_IMAGE_KEY);
			image.getStyleSet().addName(WINDOW_LOGO_ART_KEY);
		}
	}

	/**
	 * Recolour a logo resource into a self-contained base64 data URI.
	 */
	@Nullable
	public static String recolorResource(String resource, ResolvedTheme.Fill fill, int maxWidth) {
		try {
			BufferedImage source = maxWidth > 0
					? loadScaledImage(resource, maxWidth)
					: loadResourceImage(resource);
			if (source == null) {
				return null;
			}
			int width = source.getWidth();
			int height = source.getHeight();
			int[] pixels = source.getRGB(0, 0, width, height, null, 0, width);
			BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			out.setRGB(0, 0, width, height, FillRenderer.tint(pixels, width, height, fill), 0, width);

			ByteArrayOutputStream bytes = new ByteArrayOutputStream(64 * 1024);
			if (!ImageIO.write(out, "png", bytes)) {
				return null;
			}
			return "data:image/png;base64," + Base64.getEncoder().encodeToString(bytes.toByteArray());
		} catch (Exception e) {
			LOGGER.warn("Couldn't recolour the logo {}; drawing the original", resource, e);
			return null;
		}
	}

	/**
	 * Map a logo source, with a {@code .svg} or {@code .png} ending, back to
	 * its bundled resource.
	 */
	@Nullable
	private static String findLogoResource(String source) {
		// For example ".../web/logo.svg" maps to WEB_LOGO_PATH. Any other source gives null.
		String normalized = source.endsWith(".svg")
				? source.substring(0, source.length() - 4) + ".png"
				: source;
		for (String resource : LOGO_RESOURCES) {
			if (resource.equals(normalized)) {
				return resource;
			}
		}
		return null;
	}

	/**
	 * Logo images scaled down to a maximum width, one bilinear-resampled copy
	 * per resource and width.
	 */
	private static final Map<String, BufferedImage> scaledImageCache = new ConcurrentHashMap<>();

	@Nullable
	private static BufferedImage loadScaledImage(String resource, int maxWidth) throws IOException {
		// One entry per resource and width, never evicted. Images already narrower than maxWidth
		// are stored unscaled.
		String key = resource + "@" + maxWidth;
		BufferedImage kept = scaledImageCache.get(key);
		if (kept != null) {
			return kept;
		}
		BufferedImage source = loadResourceImage(resource);
		if (source == null) {
			return null;
		}
		if (source.getWidth() > maxWidth) {
			// Keeps the aspect ratio: 800x200 at maxWidth 400 gives 400x100. The height is at
			// least 1.
			int scaledHeight = Math.max(1, Math.round(source.getHeight() * ((float) maxWidth / source.getWidth())));
			BufferedImage scaled = new BufferedImage(maxWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D graphics = scaled.createGraphics();
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics.drawImage(source, 0, 0, maxWidth, scaledHeight, null);
			graphics.dispose();
			source = scaled;
		}
		scaledImageCache.put(key, source);
		return source;
	}

	@Nullable
	private static BufferedImage loadResourceImage(String resource) throws IOException {
		if (!resource.startsWith(RESOURCE_PREFIX)) {
			return null;
		}
		// Stripping "resource:" leaves a path starting with "/", which getResourceAsStream
		// resolves from the classpath root.
		try (InputStream in = LogoRecolorer.class.getResourceAsStream(resource.substring(RESOURCE_PREFIX.length()))) {
			// Null when the resource is missing or ImageIO has no reader for it.
			return in == null ? null : ImageIO.read(in);
		}
	}

}
