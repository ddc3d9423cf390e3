package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Maps a theme onto the {@link FlowThemeTokens} CSS variables. Only paths that changed
 * produce variables, so a theme that changes nothing yields no tokens at all.
 *
 * Derived ink and interaction colours are pushed out to a contrast floor against the
 * fills they are drawn on.
 */
final class ThemeTokenBuilder {

	/** Base corner radius the --radius-* ladder is scaled from. */
	static final float baseRadius = 12f;

	/** Suffixes of the --radius-* sizes. */
	private static final String[] radiusSuffixes = { "xs", "s", "m", "l", "xl" };

	/** Unscaled pixel size of each --radius-* variable. */
	private static final float[] radiusMultipliers = { 2f, 4f, 8f, 12f, 16f };

	/** Literal --t-radius-N sizes, in pixels. */
	static final int[] radiusSteps = { 5, 6, 7, 10, 14, 15, 18, 20, 44 };

	// Alpha ladders emitted for each colour variable, re-derived from the theme's own colour.
	static final int[] textPercents = { 2, 3, 5, 6, 7, 8, 10, 15, 20, 25, 30, 35, 40, 50, 60, 70, 80, 95 };

	static final int[] mutedPercents = { 6, 20, 50, 55, 60 };

	static final int[] accentPercents = { 10, 25, 30, 40, 50 };

	static final int[] successPercents = { 15, 25, 30, 40, 60 };

	static final int[] dangerPercents = { 15, 30 };

	static final int[] scrimPercents = { 30, 45, 55, 60, 70, 75, 80, 90 };

	static final int[] backgroundPercents = { 50, 60, 70, 80, 85, 90 };

	private final ResolvedTheme theme;

	private final Set<String> changedPaths;

	private final TextureMetadata files;

	private final FlowThemeTokens.ThemeAssetSource sources;

	private final Map<String, String> variables = new LinkedHashMap<>();

	private ThemeTokenBuilder(ResolvedTheme theme, Set<String> changedPaths, TextureMetadata files,
							   FlowThemeTokens.ThemeAssetSource sources) {
		this.theme = theme;
		this.changedPaths = changedPaths;
		this.files = files;
		this.sources = sources;
	}

	/**
	 * Derives the overrides for a theme. A theme that changes nothing over the base emits
	 * no tokens and returns the shared empty instance.
	 */
	static FlowThemeTokens build(ResolvedTheme theme, Set<String> changedPaths, TextureMetadata files,
								  FlowThemeTokens.ThemeAssetSource sources) {
		if (changedPaths.isEmpty()) return FlowThemeTokens.EMPTY;

		var mapper = new ThemeTokenBuilder(theme, changedPaths, files, sources);
		mapper.addBaseColors();
		mapper.addContainerVars();
		mapper.addButtonVars();
		// Ink colours run after the base, container and button passes on purpose: they re-put keys
		// such as --primary-text-color and --button-secondary-text with contrast-adjusted values.
		// LinkedHashMap keeps the first insertion position and takes the later value.
		if (hasColorOrButtonPaths(changedPaths)) mapper.addInkColors();
		mapper.addTypographyVars();
		mapper.addIconAndSkinVars();
		// Runs last so a logo fill's --t-logo replaces the text-derived one from addBaseColors.
		mapper.addLogoFill();

		// Changed paths can still emit nothing, so an empty map also maps to the shared empty
		// instance.
		return mapper.variables.isEmpty() ? FlowThemeTokens.EMPTY : new FlowThemeTokens(mapper.variables);
	}

	static boolean hasColorOrButtonPaths(Set<String> changedPaths) {
		for (var path : changedPaths) {
			if (path.startsWith("colors.") || path.startsWith("containers.") || path.startsWith("buttons.")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each capital becomes a dash plus its lowercase form. For example, "focusRing" gives
	 * "focus-ring" and "topBar" gives "top-bar". A leading capital gives a leading dash.
	 */
	static String toKebabCase(String role) {
		var text = new StringBuilder();
		for (var ind = 0; ind < role.length(); ind++) {
			var c = role.charAt(ind);
			if (Character.isUpperCase(c)) {
				text.append('-').append(Character.toLowerCase(c));
			} else {
				text.append(c);
			}
		}
		return text.toString();
	}

	private boolean isColorSet(String key) {
		// Both conditions are needed: the path is marked changed and the theme actually holds that
		// colour.
		return changedPaths.contains("colors." + ThemeColors.resolveColorKey(key))
				&& theme.hasColor(ThemeColors.resolveColorKey(key));
	}

	private int themeColor(String key) {
		return ThemeColors.resolveColor(theme, changedPaths, key);
	}

	private void putVar(String token, int color) {
		variables.put(token, ThemeColors.toCssColor(color));
	}

	/** Emits a colour's alpha ladder as "prefix-NN" variants. */
	private void putScaledVariants(String prefix, int color, int[] percents) {
		for (var percent : percents) {
			// Percents under 10 are zero-padded, so 5 gives "-05" and 50 gives "-50".
			putVar(prefix + (percent < 10 ? "-0" : "-") + percent,
					ThemeColors.multiplyAlpha(color, percent / 100f));
		}
	}

	private void addBaseColors() {
		if (isColorSet("background")) {
			var background = themeColor("background");
			// The gradients fade to the background's own hue at zero alpha rather than to
			// transparent black.
			var clear = ThemeColors.multiplyAlpha(background, 0f);
			putVar("--primary-bg-color", background);
			putScaledVariants("--primary-bg-color", background, backgroundPercents);
			putVar("--title-backdrop-color", ThemeColors.multiplyAlpha(background, 0.6f));
			variables.put("--overlay-homepage", "linear-gradient(to bottom, "
					+ ThemeColors.toCssColor(background) + " 0%, "
					+ ThemeColors.toCssColor(clear) + " 20%, "
					+ ThemeColors.toCssColor(clear) + " 100%)");
			variables.put("--overlay-mod-menu", "linear-gradient(to bottom, "
					+ ThemeColors.toCssColor(background) + " 0%, "
					+ ThemeColors.toCssColor(ThemeColors.multiplyAlpha(background, 0.7f)) + " 14%, "
					+ ThemeColors.toCssColor(clear) + " 100%)");
		}

		if (isColorSet("surface")) {
			putVar("--secondary-bg-color", themeColor("surface"));
		}
		if (isColorSet("background") || isColorSet("surface")) {
			putVar("--gradient-ring-dark", ThemeColors.lerpColor(themeColor("background"), themeColor("surface"), 0.5f));
		}
		if (isColorSet("surfaceAlt")) putVar("--gradient-hover-color", themeColor("surfaceAlt"));
		if (isColorSet("surfaceRaised")) putVar("--primary-neutral-color", themeColor("surfaceRaised"));

		if (isColorSet("text")) {
			var text = themeColor("text");
			putVar("--primary-text-color", text);
			putScaledVariants("--primary-text-color", text, textPercents);

			// The faint secondary button tints derive from the text colour.
			putVar("--button-secondary-color", ThemeColors.multiplyAlpha(text, 0.05f));
			putVar("--button-secondary-hover-shadow", ThemeColors.multiplyAlpha(text, 0.03f));
		}
		if (isColorSet("textMuted")) {
			var muted = themeColor("textMuted");
			putVar("--secondary-neutral-color", muted);
			putScaledVariants("--secondary-neutral-color", muted, mutedPercents);
			// Secondary button text and the invisible status use the muted colour.
			putVar("--button-secondary-text", muted);
			putVar("--color-invisible", muted);
		}
		if (isColorSet("accent")) {
			var accent = themeColor("accent");
			putVar("--primary-contrast-color", accent);
			putScaledVariants("--primary-contrast-color", accent, accentPercents);
			putVar("--t-accent-clear", ThemeColors.multiplyAlpha(accent, 0f));
			// The primary button states derive from the accent colour.
			putVar("--button-primary-color", accent);
			// The lerp can keep the accent's alpha, so the result is forced opaque. Hover is 16%
			// toward white and pressed is 10% toward black.
			putVar("--button-primary-hover-color", ThemeColors.lerpColor(accent, 0xFFFFFFFF, 0.16f) | 0xFF000000);
			putVar("--button-primary-pressed-color", ThemeColors.lerpColor(accent, 0xFF000000, 0.1f) | 0xFF000000);
			putVar("--button-primary-hover-shadow", ThemeColors.multiplyAlpha(accent, 0.3f));
			putVar("--secondary-contrast-color", ThemeColors.lerpColor(accent, themeColor("background"), 0.7f));
		}
		if (isColorSet("accentAlt")) putVar("--primary-contrast-active-color", themeColor("accentAlt"));
		if (isColorSet("textOnAccent")) putVar("--button-primary-text", themeColor("textOnAccent"));

		if (isColorSet("success")) {
			var success = themeColor("success");
			putVar("--primary-success-color", success);
			putVar("--primary-active-text-color", success);
			putVar("--color-primary-success", success);
			putScaledVariants("--color-primary-success", success, successPercents);
			putVar("--color-online", success);
		}
		if (isColorSet("warning")) {
			putVar("--color-primary-warn", themeColor("warning"));
			putVar("--color-away", themeColor("warning"));
		}
		if (isColorSet("danger")) {
			var danger = themeColor("danger");
			putVar("--color-primary-error", danger);
			putScaledVariants("--color-primary-error", danger, dangerPercents);
			putVar("--color-busy", danger);
		}
		if (isColorSet("link")) putVar("--color-primary-info", themeColor("link"));

		if (isColorSet("scrim")) {
			// The alpha ladder is built from the opaque scrim, while --t-scrim keeps the theme's
			// own alpha.
			var edge = ThemeColors.makeOpaque(themeColor("scrim"));
			putVar("--primary-edge-color", edge);
			putScaledVariants("--primary-edge-color", edge, scrimPercents);
			putVar("--t-scrim", themeColor("scrim"));
			// Black or white, whichever contrasts more with the opaque scrim.
			var onScrim = ThemeColors.contrastRatio(0xFFFFFFFF, edge) >= ThemeColors.contrastRatio(0xFF000000, edge) ? 0xFFFFFFFF : 0xFF000000;
			putVar("--t-on-scrim", onScrim);
			putVar("--t-on-scrim-60", ThemeColors.multiplyAlpha(onScrim, 0.6f));
		}

		if (isColorSet("background") || isColorSet("surface") || isColorSet("text") || isColorSet("textMuted")) {
			// Unfocused input text must read on both the page and the surface over it.
			var page = ThemeColors.makeOpaque(themeColor("background"));
			// The surface is composited over the opaque page, so a translucent surface is judged
			// as it is drawn.
			var pageAndSurface = new int[] { page, ThemeColors.gradientColor(themeColor("surface"), page) };
			putVar("--t-input-unfocused", ContrastAdjuster.ensureContrast(
					themeColor("textMuted"), pageAndSurface, 4.5));
			// The logo takes the text colour when it reaches 3:1 on the page, else black or white.
			var text = themeColor("text");
			// The text is composited over the page before the 3:1 check, so translucent text is
			// judged as drawn.
			var logo = ThemeColors.contrastRatio(ThemeColors.gradientColor(text, page), page)
					>= 3.0
					? ThemeColors.makeOpaque(text)
					: ThemeColors.contrastRatio(0xFFFFFFFF, page) >= ThemeColors.contrastRatio(0xFF000000, page)
							? 0xFFFFFFFF
							: 0xFF000000;
			putVar("--t-logo", logo);
		}

		if (isColorSet("divider")) {
			var divider = themeColor("divider");
			putVar("--t-divider", divider);
			putVar("--gradient-ring-light", ThemeColors.gradientColor(divider, themeColor("surface")));
		}

		// Colour roles emitted directly as --t-<role>.
		for (var key : new String[] { "selection", "focusRing", "scrollbarThumb", "gems" }) {
			if (isColorSet(key)) {
				putVar("--t-" + toKebabCase(key), themeColor(key));
			}
		}
	}

	/** Container roles whose fills count as backdrops for text. */
	private static final String[] containerRoles = { "card", "panel", "listRow", "modal", "popover", "sidebar", "topBar", "input" };

	/** Text ladder rungs from this percent up must reach AA. */
	private static final int thresholdPercent = 50;

	/** Smallest contrast a field fill needs against its parent to show without a border. */
	static final double minFieldContrast = 1.2;

	/** Smallest contrast a control fill needs against the backdrop it is drawn on. */
	static final double minFillContrast = 1.5;

	private void addInkColors() {
		// fills[0] is always the opaque page, because collectFills adds it first. The later steps
		// composite status, accent and scrim colours over fills[0] as the page.
		var fills = collectFills();

		var text = ContrastAdjuster.ensureContrast(themeColor("text"), fills, 4.5);
		// Also counts as restyled when only the contrast push moved the text off its default
		// colour. Fills from changed containers alone can do that.
		var restyled = isColorSet("text") || text != ThemeColors.getDefaultColor("text");
		if (restyled) {
			// The faint interaction washes derived from the text colour.
			putVar("--primary-text-color", text);
			putVar("--button-secondary-color", ThemeColors.multiplyAlpha(text, 0.05f));
			putVar("--button-secondary-hover-shadow", ThemeColors.multiplyAlpha(text, 0.03f));
		}

		for (var percent : textPercents) {
			var plain = ThemeColors.multiplyAlpha(text, percent / 100f);
			// Only the rungs meant to be read must reach AA; the faint ones stay as they are.
			var variant = percent >= thresholdPercent ? findAlphaForContrast(plain, fills) : plain;
			// Untouched rungs are emitted only when the text was restyled, so an unchanged theme
			// adds no ladder keys.
			if (restyled || variant != plain) {
				putVar("--primary-text-color" + (percent < 10 ? "-0" : "-") + percent, variant);
			}
		}

		var muted = ContrastAdjuster.ensureContrast(themeColor("textMuted"), fills, 4.5);
		var mutedRestyled = isColorSet("textMuted") || muted != ThemeColors.getDefaultColor("textMuted");
		if (mutedRestyled) {
			putVar("--secondary-neutral-color", muted);
			putScaledVariants("--secondary-neutral-color", muted, mutedPercents);
			putVar("--color-invisible", muted);
		}
		// The half-alpha muted rung must still reach AA against the fills.
		var placeholder = findAlphaForContrast(ThemeColors.multiplyAlpha(muted, 0.5f), fills);
		if (mutedRestyled || placeholder != ThemeColors.multiplyAlpha(muted, 0.5f)) {
			putVar("--secondary-neutral-color-50", placeholder);
		}

		// Secondary button text is checked against the button's own resting fill, or against
		// faint text tints over the fills when the button has none.
		var secondary = changedPaths.contains("buttons.secondary") ? theme.getButton("secondary") : null;
		var resting = secondary == null ? null : secondary.getNormal();
		// fillColors composites the button's resting fill over the page. A button with no resting
		// state yields no fills and falls through to the text tints.
		var secondaryFills = resting == null ? new int[0]
				: ContrastAdjuster.fillColors(resting.getFill(), resting.getOpacity(), files, fills[0]);
		if (secondaryFills.length == 0) {
			// A 5% text tint matches the alpha of --button-secondary-color, which is drawn under
			// this text.
			secondaryFills = tintBackdrops(text, fills, 5);
		}
		var secondaryText = ContrastAdjuster.ensureContrast(
				resting != null && resting.getTextColor() != null ? resting.getTextColor() : muted,
				secondaryFills, 4.5);
		// The key is emitted when the button has a resting state, or when the pushed ink differs
		// from the default muted colour.
		if (resting != null || secondaryText != ThemeColors.getDefaultColor("textMuted")) {
			putVar("--button-secondary-text", secondaryText);
		}

		// Primary button text must read on the accent drawn over the page.
		if (isColorSet("accent") || isColorSet("textOnAccent")) {
			var accent = themeColor("accent");
			putVar("--button-primary-text", ContrastAdjuster.ensureContrast(
					themeColor("textOnAccent"), new int[] { ThemeColors.gradientColor(accent, fills[0]) },
					4.5));
		}
		addInkVariant("accent", "--t-ink-accent", fills, 10, 25);
		addInkVariant("success", "--t-ink-success", fills, 15, 25, 40);
		addInkVariant("danger", "--t-ink-danger", fills, 15, 30);
		addInkVariant("warning", "--t-ink-warn", fills);
		// Text sitting on the status fills themselves.
		addOnColorVariant("success", "--t-on-success", fills[0]);
		addOnColorVariant("danger", "--t-on-danger", fills[0]);

		addMediaScrim(text);

		putVar("--t-close-ink", text);
		variables.put("--t-glyph-opacity", "1");

		// Floating circle controls can sit on any fill or on the scrim, so their fill must
		// separate from all of them and their ink must read on the fill.
		var backdrops = Arrays.copyOf(fills, fills.length + 1);
		// The extra backdrop is the scrim composited over the page, so controls also read when
		// floating over the scrim.
		backdrops[fills.length] = ThemeColors.gradientColor(themeColor("scrim"), fills[0]);
		var control = pickReadableColor(ThemeColors.makeOpaque(text), backdrops);
		// If the stronger tint fails a floor, hover keeps the resting fill, so both keys can hold
		// the same colour.
		var hover = strengthenControl(control, ThemeColors.makeOpaque(text), backdrops);
		putVar("--t-control-fill", control);
		putVar("--t-control-hover-fill", hover);
		// The ink is checked at 3:1 against both the resting and hover fills over every backdrop:
		// 2 × (fills + 1) colours.
		putVar("--t-control-ink", ContrastAdjuster.ensureContrast(
				ThemeColors.makeOpaque(text), pairWithBackdrops(new int[] { control, hover }, backdrops),
				3.0));

		addFieldColors(text);
	}

	/**
	 * Emits a field border when an input field's fill would not show against every parent
	 * it can sit on: the configured border colour, or the text colour, pushed to 3:1
	 * against those parents.
	 */
	private void addFieldColors(int text) {
		var page = ThemeColors.makeOpaque(themeColor("background"));
		var parents = new IntArrayList();
		parents.add(page);
		parents.add(ThemeColors.gradientColor(themeColor("surface"), page));
		// Parents are the page, the surface over it, and each layer of a changed panel or card
		// composited over the page, without duplicates.
		for (var cardBackedRole : new String[] { "panel", "card" }) {
			var surface = theme.getContainer(cardBackedRole);
			if (surface != null && changedPaths.contains("containers." + cardBackedRole)) {
				for (var layer : ContrastAdjuster.fillColors(surface.getFill(), surface.getOpacity(), files, page)) {
					if (!parents.contains(layer)) parents.add(layer);
				}
			}
		}

		var input = changedPaths.contains("containers.input") ? theme.getContainer("input") : null;
		// The field fills with the input container's paint, or a faint text wash without one.
		var shows = true;
		// Each field fill is composited over its own parent, so a translucent input is judged on
		// every parent it can sit on.
		for (var parent : parents.toIntArray()) {
			var field = input != null && input.getFill() != null
					? ContrastAdjuster.fillColors(input.getFill(), input.getOpacity(), files, parent)
					: new int[] { ThemeColors.gradientColor(ThemeColors.multiplyAlpha(text, 0.1f), parent) };
			// A single parent where the field fill falls under 1.2:1 is enough to require a
			// border.
			for (var color : field) shows &= ThemeColors.contrastRatio(color, parent) >= minFieldContrast;
		}
		// When every parent shows the field, no border keys are emitted at all.
		if (shows) return;

		var border = input == null ? null : input.getBorder();
		var width = border == null ? 0f : border.getWidth();
		// A zero-width border contributes no colour. The first layer of its fill is used,
		// otherwise the text colour.
		var borderColors = width <= 0 ? new int[0]
				: ContrastAdjuster.fillColors(border.getFill(), 1f, files, page);
		var base = ThemeColors.makeOpaque(borderColors.length > 0 ? borderColors[0] : text);
		putVar("--t-field-border-color", ContrastAdjuster.ensureContrast(base, parents.toIntArray(), 3.0));
		// The border is drawn at least 1px wide.
		variables.put("--t-field-border-width", ThemeColors.toCssPixels(Math.max(1f, width)));
	}

	/**
	 * Picks a control fill from tints of the glyph colour, its opposite pole and greys that
	 * separates from every backdrop and keeps the glyph readable. The first tint that passes
	 * is taken; without one, the best scoring tint is.
	 */
	static int pickReadableColor(int glyph, int[] fills) {
		var base = ThemeColors.makeOpaque(glyph);
		// The opposite pole is whichever of black or white contrasts more with the glyph. A light
		// glyph therefore gets black tints.
		var opposite = ThemeColors.contrastRatio(base, 0xFF000000) >= ThemeColors.contrastRatio(base, 0xFFFFFFFF)
				? 0xFF000000 : 0xFFFFFFFF;
		// The candidates are ordered as 19 glyph tints, then 19 opposite tints, then 21 greys from
		// 0x30 to 0xD0. The first readable one wins, so the faintest glyph tint is preferred.
		var candidates = tintRamp(base, opposite);

		var best = candidates[0];
		var bestScore = Double.NEGATIVE_INFINITY;
		for (var candidate : candidates) {
			if (isReadable(candidate, glyph, fills)) return candidate;
			var score = readabilityScore(candidate, glyph, fills);
			// A strict > keeps the earliest candidate on a tied score.
			if (score > bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		return best;
	}

	/** Candidate tints: the base and its opposite at 10–100% alpha, then opaque greys. */
	private static int[] tintRamp(int base, int opposite) {
		var out = new IntArrayList();
		for (var tintBase : new int[] { base, opposite }) {
			for (var percent = 10; percent <= 100; percent += 5) {
				out.add(ThemeColors.multiplyAlpha(tintBase, percent / 100f));
			}
		}
		for (var grey = 0x30; grey <= 0xD0; grey += 8) {
			out.add(0xFF000000 | grey << 16 | grey << 8 | grey);
		}
		return out.toIntArray();
	}

	/**
	 * How far a tint clears both floors on its worst backdrop: the lower of the fill's and
	 * the glyph's contrast, each divided by its floor.
	 */
	private static double readabilityScore(int tint, int glyph, int[] fills) {
		// A score of 1.0 or more means both floors are met on every backdrop. For example, fill
		// contrast 1.8/1.5 = 1.2 and glyph contrast 3.3/3.0 = 1.1 give 1.1.
		var worst = Double.MAX_VALUE;
		for (var fill : fills) {
			var button = ThemeColors.gradientColor(tint, fill);
			worst = Math.min(worst, Math.min(
					ThemeColors.contrastRatio(button, fill) / minFillContrast,
					ContrastAdjuster.minContrast(glyph, new int[] { button })
							/ 3.0));
		}
		return worst;
	}

	/** The hover fill: one alpha step stronger than the resting fill, when that still reads. */
	private static int strengthenControl(int control, int glyph, int[] fills) {
		var stronger = ThemeColors.multiplyAlpha(control | 0xFF000000,
				Math.min(1f, ThemeColors.getAlpha(control) / 255f + 0.1f));
		return isReadable(stronger, glyph, fills) ? stronger : control;
	}

	/** Every tint composited over every backdrop, tint-major. */
	private static int[] pairWithBackdrops(int[] tints, int[] backdrops) {
		var out = new int[tints.length * backdrops.length];
		var at = 0;
		for (var tint : tints) {
			for (var backdrop : backdrops) out[at++] = ThemeColors.gradientColor(tint, backdrop);
		}
		return out;
	}

	/**
	 * Whether a tint, composited over each backdrop, both separates from it and keeps the
	 * glyph readable.
	 */
	static boolean isReadable(int tint, int glyph, int[] fills) {
		// Returns true for an empty backdrop list. Callers always pass at least the page.
		for (var fill : fills) {
			var button = ThemeColors.gradientColor(tint, fill);
			if (ThemeColors.contrastRatio(button, fill) < minFillContrast) {
				return false;
			}
			if (ContrastAdjuster.minContrast(glyph, new int[] { button }) < 3.0) {
				return false;
			}
		}
		return true;
	}

	/** Candidate media scrim alphas, lowest first. */
	private static final float[] scrimAlphas = { 0.8f, 0.85f, 0.9f, 0.95f, 1f };

	/**
	 * Picks the lowest-alpha surface scrim on which the text reaches AA over both black and
	 * white media, falling back to the opaque surface.
	 */
	private void addMediaScrim(int text) {
		var surface = ThemeColors.makeOpaque(themeColor("surface"));
		// The last alpha is exactly 1f, so the loop always emits. At full opacity the ink is kept
		// even if it misses 4.5:1.
		for (var alpha : scrimAlphas) {
			var scrim = ThemeColors.multiplyAlpha(surface, alpha);
			// Black and white stand in for the darkest and lightest media that can show through
			// the scrim.
			var behind = new int[] {
				ThemeColors.gradientColor(scrim, 0xFF000000),
				ThemeColors.gradientColor(scrim, 0xFFFFFFFF)
			};
			var ink = ContrastAdjuster.ensureContrast(ThemeColors.makeOpaque(text), behind,
					4.5);
			if (ContrastAdjuster.minContrast(ink, behind) >= 4.5
					|| alpha == 1f) {
				putVar("--t-media-scrim", scrim);
				putVar("--t-on-media", ink);
				return;
			}
		}
	}

	/**
	 * Emits a colour's ink pushed to AA against the fills and against the colour's own tints
	 * at the given percents over those fills. Emitted when the colour is set or the ink moved.
	 */
	private void addInkVariant(String key, String token, int[] fills, int... mutedPercents) {
		var base = ThemeColors.makeOpaque(themeColor(key));
		var backgrounds = fills;
		// Backdrops grow to the fills plus one tint set per percent. For example, accent with 10
		// and 25 over 3 fills checks 9 colours, while warning checks only the fills.
		for (var percent : mutedPercents) {
			var tints = tintBackdrops(base, fills, percent);
			var joined = Arrays.copyOf(backgrounds, backgrounds.length + tints.length);
			System.arraycopy(tints, 0, joined, backgrounds.length, tints.length);
			backgrounds = joined;
		}
		var ink = ContrastAdjuster.ensureContrast(base, backgrounds, 4.5);
		// The default is made opaque because the ink is built from an opaque base. Without that,
		// an untouched colour would always look changed.
		if (!isColorSet(key) && ink == ThemeColors.makeOpaque(ThemeColors.getDefaultColor(key))) return;
		putVar(token, ink);
	}

	/** Text colour pushed to AA on the given colour composited over the page. */
	private void addOnColorVariant(String key, String token, int page) {
		// Emitted when either the status colour or the text colour is set, since both feed the
		// result.
		if (!isColorSet(key) && !isColorSet("text")) return;
		putVar(token, ContrastAdjuster.ensureContrast(
				ThemeColors.makeOpaque(themeColor("text")),
				new int[] { ThemeColors.gradientColor(themeColor(key), page) },
				4.5));
	}

	private static int[] tintBackdrops(int color, int[] fills, int percent) {
		var out = new int[fills.length];

		for (var ind = 0; ind < fills.length; ind++) {
			out[ind] = ThemeColors.gradientColor(
					ThemeColors.multiplyAlpha(ThemeColors.makeOpaque(color), percent / 100f),
					fills[ind]);
		}

		return out;
	}

	private static int findAlphaForContrast(int color, int[] fills) {
		// Raises alpha in steps of 13 from the colour's own alpha while below 255. For example,
		// alpha 128 tries 128, 141 and so on up to 245. If none reaches 4.5:1, the hue is pushed
		// at full opacity.
		for (var alpha = ThemeColors.getAlpha(color); alpha < 255; alpha += 13) {
			var candidate = alpha << 24 | (color & 0xFFFFFF);
			if (ContrastAdjuster.minContrast(candidate, fills) >= 4.5) {
				return candidate;
			}
		}
		return ContrastAdjuster.ensureContrast(color | 0xFF000000, fills, 4.5);
	}

	/**
	 * The backdrops body text can land on: the page, the surface over it, and every fill of
	 * a changed container that stays close to the page.
	 */
	private int[] collectFills() {
		// Every fill is opaque or composited over the opaque page. Index 0 must stay the page,
		// since callers read fills[0] as the page.
		var page = ThemeColors.makeOpaque(themeColor("background"));
		var fills = new IntArrayList();
		fills.add(page);
		fills.add(ThemeColors.gradientColor(themeColor("surface"), page));

		for (var role : containerRoles) {
			var surface = theme.getContainer(role);

			if (surface != null && changedPaths.contains("containers." + role)) {
				for (var layer : ContrastAdjuster.fillColors(surface.getFill(), surface.getOpacity(), files, page)) {
					// Container layers reaching 3:1 or more against the page are left out, so body
					// text is never pushed against them. Layers already in the list are not added
					// twice.
					if (ThemeColors.contrastRatio(layer, page) < 3.0
							&& !fills.contains(layer)) {
						fills.add(layer);
					}
				}
			}
		}

		return fills.toIntArray();
	}

	/** Emits the logo colour and fill when the theme provides a logo fill. */
	private void addLogoFill() {
		var logoFill = LogoRecolorer.pickLogoFill(theme, changedPaths);
		if (logoFill == null) return;

		putVar("--t-logo", ThemeColors.makeOpaque(logoFill.getColor()));
		variables.put("--t-logo-fill", LogoRecolorer.toCssGradient(logoFill));
	}

	private void addContainerVars() {
		for (var role : ResolvedTheme.containerRoles) {
			var surface = theme.getContainer(role);
			if (surface == null || !changedPaths.contains("containers." + role)) continue;

			if (role.equals("default")) {
				addRadiusVars(surface);
				continue;
			}

			var prefix = "--t-" + toKebabCase(role);
			// The "default" container is handled above and only feeds the radius ladder, so it
			// never gets --t-default-* keys.
			addSurfaceVars(prefix, "", surface);
			if (surface.hasRadius()) {
				variables.put(prefix + "-radius", ThemeColors.toCssPixels(surface.getRadius()));
			}
			addSurfaceVariants(prefix, surface);
		}
	}

	/**
	 * Derives --t-<role>-hover-fill and --t-<role>-muted from a surface's resting fill colour
	 * and its text colour. Image and nine-slice fills use their face colour.
	 */
	private void addSurfaceVariants(String prefix, ResolvedTheme.Surface surface) {
		var fill = surface.getFill();
		var textColor = surface.getTextColor();
		if (fill == null || textColor == null) return;

		Integer face;
		// Image and nine-slice fills take their face colour from texture metadata. A fill without
		// a face emits no variants.
		if (fill.getType() == ResolvedTheme.Fill.FillType.IMAGE) {
			face = files.getImageFace(fill.getAsset());
		} else if (fill.getType() == ResolvedTheme.Fill.FillType.NINE_SLICE) {
			face = files.getTextureFace(fill.getAsset());
		} else {
			face = fill.getColor();
		}
		if (face == null) return;

		var resting = ThemeColors.withAlpha(face, surface.getOpacity());
		// Hover pulls the resting fill 8% toward the opaque text colour.
		putVar(prefix + "-hover-fill", ThemeColors.lerpColor(resting, textColor | 0xFF000000, 0.08f));
		// The surface's text pulled toward its fill, kept at AA against the fill drawn over the page.
		var drawn = ThemeColors.gradientColor(resting, ThemeColors.makeOpaque(themeColor("background")));
		putVar(prefix + "-muted",
				ContrastAdjuster.ensureContrast(ThemeColors.lerpColor(textColor, ThemeColors.makeOpaque(face), 0.35f),
						new int[] { drawn }, 4.5));
	}

	private void addButtonVars() {
		for (var role : ResolvedTheme.buttonRoles) {
			var buttons = theme.getButton(role);
			// The "default" button role never emits keys here.
			if (buttons == null || role.equals("default") || !changedPaths.contains("buttons." + role)) continue;

			var prefix = "--t-" + toKebabCase(role);
			var normal = buttons.getNormal();
			if (normal != null) {
				addSurfaceVars(prefix, "", normal);
				if (normal.hasRadius()) {
					variables.put(prefix + "-radius", ThemeColors.toCssPixels(normal.getRadius()));
				}
			}

			addButtonState(prefix, "-hover", buttons.getHover());
			addButtonState(prefix, "-pressed", buttons.getPressed());
			addButtonState(prefix, "-disabled", buttons.getDisabled());

			// The label's text shadow, separate from the button's own -shadow.
			variables.put(prefix + "-text-shadow", shadowToCss(buttons.getTextShadow()));
		}
	}

	private void addButtonState(String prefix, String state, @Nullable ResolvedTheme.Surface surface) {
		if (surface != null) addSurfaceVars(prefix, state, surface);
	}

	private void addSurfaceVars(String prefix, String state, ResolvedTheme.Surface surface) {
		var fill = fillToCss(surface.getFill(), surface.getOpacity());

		if (fill != null) variables.put(prefix + state + "-fill", fill);

		var border = surface.getBorder();
		if (border != null) {
			// A zero-width border is transparent whatever its fill.
			var color = border.getWidth() <= 0 ? "transparent" : fillToCss(border.getFill(), 1f);

			if (color != null) {
				variables.put(prefix + state + "-border-color", color);
				// The border width is emitted for the resting state only.
				if (state.isEmpty()) {
					// Width is written only for the resting state, so hover and pressed states
					// cannot change the layout width.
					variables.put(prefix + "-border-width", ThemeColors.toCssPixels(border.getWidth()));
				}
			}
		}

		// Always emitted, as "none" when there are no visible shadows, so a state can clear
		// shadows it would otherwise inherit.
		variables.put(prefix + state + "-shadow", shadowsToCss(surface));

		if (surface.getTextColor() != null) putVar(prefix + state + "-text", surface.getTextColor());
	}

	private @Nullable String fillToCss(@Nullable ResolvedTheme.Fill fill, float opacity) {
		if (fill == null) return null;

		switch (fill.getType()) {
			case SOLID:
				return ThemeColors.toCssColor(ThemeColors.withAlpha(fill.getColor(), opacity));

			case LINEAR: {
				var text = new StringBuilder("linear-gradient(").append(ThemeColors.formatDecimal(fill.getAngle(), 2)).append("deg");
				for (var ind = 0; ind < fill.getColors().length; ind++) {
					text.append(", ")
							.append(ThemeColors.toCssColor(ThemeColors.withAlpha(fill.getColors()[ind], opacity)))
							.append(' ').append(ThemeColors.formatDecimal(fill.getStops()[ind] * 100f, 2)).append('%');
				}
				return text.append(')').toString();
			}

			case STRIPES: {
				// Each stripe is drawn as a flat band between two hard stops.
				var count = fill.getColors().length;
				var text = new StringBuilder("linear-gradient(").append(ThemeColors.formatDecimal(fill.getAngle(), 2)).append("deg");
				for (var ind = 0; ind < count; ind++) {
					var color = ThemeColors.toCssColor(ThemeColors.withAlpha(fill.getColors()[ind], opacity));

					text.append(", ").append(color).append(' ')
							.append(ThemeColors.formatDecimal(ind * 100f / count, 2)).append("%, ")
							.append(color).append(' ')
							.append(ThemeColors.formatDecimal((ind + 1) * 100f / count, 2)).append('%');
				}
				return text.append(')').toString();
			}

			case IMAGE: {
				var asset = sanitizeSource(sources.resolveFileUrl(fill.getAsset()));
				if (!asset.isEmpty()) {
					return "image-fill(\"" + asset + "\", " + (fill.isTile() ? "tile" : "cover")
							+ ", " + ThemeColors.formatDecimal(fill.getOpacity() * opacity, 3) + ")";
				}

				// Without a usable source, paint the image's face colour instead.
				var face = files.getImageFace(fill.getAsset());
				return face == null ? null : ThemeColors.toCssColor(ThemeColors.withAlpha(face, fill.getOpacity() * opacity));
			}

			case NINE_SLICE: {
				// Draw the texture with its slice insets, else fall back to its face colour.
				var asset = sanitizeSource(sources.resolveTexture(fill.getAsset()));
				var inset = files.getTextureSlice(fill.getAsset());
				if (!asset.isEmpty() && inset != null) {
					return "nine-slice(\"" + asset + "\", " + inset[0] + " " + inset[1] + " " + inset[2] + " "
							+ inset[3] + ", " + ThemeColors.formatDecimal(fill.getScale(), 2) + ")";
				}

				var face = files.getTextureFace(fill.getAsset());
				// The nine-slice face takes only the surface opacity.
				return face == null ? null : ThemeColors.toCssColor(ThemeColors.withAlpha(face, opacity));
			}

			default:
				return null;
		}
	}

	/**
	 * Passes an asset source through only when it cannot break out of a quoted CSS string:
	 * quotes, newlines and backslashes are rejected, and so is var(. Returns empty when the
	 * source is unusable.
	 */
	private static String sanitizeSource(@Nullable String source) {
		if (source == null || source.isEmpty()
				|| source.indexOf('"') >= 0 || source.indexOf('\n') >= 0 || source.indexOf('\\') >= 0
				|| source.toLowerCase(Locale.ROOT).contains("var(")) {
			return "";
		}
		return source;
	}

	/**
	 * Folds a surface's shadows into one CSS shadow list: bevel, the plain shadows, glow,
	 * then the inner shadow as inset.
	 */
	private static String shadowsToCss(ResolvedTheme.Surface surface) {
		var text = new StringBuilder();
		// CSS paints the first listed shadow on top, so this order sets the stacking: bevel over
		// the plain shadows over the glow.
		appendShadow(text, surface.getBevel(), false);
		for (var shadow : surface.getShadows()) appendShadow(text, shadow, false);
		appendShadow(text, surface.getGlow(), false);
		appendShadow(text, surface.getInnerShadow(), true);
		return text.length() == 0 ? "none" : text.toString();
	}

	private static void appendShadow(StringBuilder text, @Nullable ResolvedTheme.Shadow shadow, boolean inset) {
		// Fully transparent shadows are skipped, so they never add an empty entry to the list.
		if (shadow == null || ThemeColors.getAlpha(shadow.getColor()) == 0) return;

		if (text.length() > 0) text.append(", ");
		if (inset) text.append("inset ");
		text.append(ThemeColors.toCssPixels(shadow.getX())).append(' ')
				.append(ThemeColors.toCssPixels(shadow.getY())).append(' ')
				.append(ThemeColors.toCssPixels(shadow.getBlur())).append(' ')
				.append(ThemeColors.toCssPixels(shadow.getSpread())).append(' ')
				.append(ThemeColors.toCssColor(shadow.getColor()));
	}

	private static String shadowToCss(@Nullable ResolvedTheme.Shadow shadow) {
		// A text shadow with no offset is also "none". The output has no blur, so it would be
		// hidden behind the text.
		if (shadow == null || ThemeColors.getAlpha(shadow.getColor()) == 0 || shadow.getX() == 0 && shadow.getY() == 0) {
			return "none";
		}
		return ThemeColors.toCssPixels(shadow.getX()) + " " + ThemeColors.toCssPixels(shadow.getY())
				+ " " + ThemeColors.toCssColor(shadow.getColor());
	}

	private void addRadiusVars(ResolvedTheme.Surface defaults) {
		if (!defaults.hasRadius()) return;

		// The default radius over the 12px base scales every radius size.
		var scale = defaults.getRadius() / baseRadius;

		// The base radius of 12 emits nothing, leaving the stock ladder in place.
		if (scale == 1f) return;

		for (var ind = 0; ind < radiusSuffixes.length; ind++) {
			variables.put("--radius-" + radiusSuffixes[ind], ThemeColors.toCssPixels(radiusMultipliers[ind] * scale));
		}

		// Match existing literal sizes to whichever scale the theme picked.
		for (var radius : radiusSteps) {
			variables.put("--t-radius-" + radius, ThemeColors.toCssPixels(radius * scale));
		}

		// A zero scale squares the round corners too.
		if (scale == 0f) {
			variables.put("--t-radius-round", "0px");
		}
	}

	private void addTypographyVars() {
		var typography = theme.getTypography();

		if (changedPaths.contains("typography.headingFont")) {
			variables.put("--font-heading", "FontHeading, FontPrimary");
		}

		// "heading" points at the heading font rather than naming a font family.
		var headingButtons = typography.getButtonFont().equals("heading");
		// The button font is re-emitted when the heading font changes and buttons follow the
		// heading.
		if (changedPaths.contains("typography.buttonFont")
				|| headingButtons && changedPaths.contains("typography.headingFont")) {
			variables.put("--font-button", headingButtons ? "FontHeading, FontPrimary" : "FontPrimary");
		}

		// Non-positive weights are not emitted.
		if (changedPaths.contains("typography.headingWeight") && typography.getHeadingWeight() > 0) {
			variables.put("--heading-weight", Integer.toString(typography.getHeadingWeight()));
		}
		if (changedPaths.contains("typography.headingCase") && typography.getHeadingCase() != null) {
			// Any case other than "upper" clears the transform.
			variables.put("--heading-transform", typography.getHeadingCase().equals("upper") ? "uppercase" : "none");
		}
		if (changedPaths.contains("typography.textShadow")) {
			variables.put("--t-text-shadow", shadowToCss(typography.getTextShadow()));
		}
		if (changedPaths.contains("typography.headingShadow")) {
			variables.put("--t-heading-shadow", shadowToCss(typography.getHeadingShadow()));
		}
	}

	private void addIconAndSkinVars() {
		if (changedPaths.contains("icons")) {
			if (theme.getIconTint() != null) putVar("--t-icon", theme.getIconTint());
			if (theme.getIconActiveTint() != null) putVar("--t-icon-active", theme.getIconActiveTint());
		}

		// Scrollbar skins are drawn as nine-slice textures.
		if (changedPaths.contains("scrollbar")) {
			putSkinVar("--t-scrollbar-thumb-skin", theme.getScrollbarThumb());
			putSkinVar("--t-scrollbar-track-skin", theme.getScrollbarTrack());
		}

		// Only a background fill without an asset is emitted as the page fill.
		var background = theme.getBackground();
		if (changedPaths.contains("background") && background != null && background.getFill() != null
				&& !background.getFill().hasAsset()) {
			variables.put("--t-page-fill", fillToCss(background.getFill(), 1f));
			// Runs after addBaseColors and replaces its colour-based backdrop with one from the
			// page fill at 60% alpha.
			putVar("--title-backdrop-color",
					ThemeColors.multiplyAlpha(background.getFill().getColor(), 0.6f));
		}
	}

	private void putSkinVar(String token, @Nullable String textureId) {
		if (textureId == null) return;

		// Skins are drawn at scale 1. A texture with neither a usable source nor a face emits
		// nothing.
		var skin = fillToCss(ResolvedTheme.Fill.nineSlice(textureId, 1f), 1f);
		if (skin != null) variables.put(token, skin);
	}

	/** Every path the mapping knows. */
	static Set<String> allPaths() {
		// A LinkedHashSet keeps the declaration order and drops repeated roles.
		var all = new LinkedHashSet<String>();
		for (var role : ResolvedTheme.colorRoles) all.add("colors." + role);
		for (var role : ResolvedTheme.containerRoles) all.add("containers." + role);
		for (var role : ResolvedTheme.buttonRoles) all.add("buttons." + role);
		all.addAll(List.of(
				"typography.bodyFont",
				"typography.headingFont",
				"typography.scale",
				"typography.headingWeight",
				"typography.headingCase",
				"typography.letterSpacing",
				"typography.textShadow",
				"typography.headingShadow",
				"typography.buttonFont",
				"background",
				"icons",
				"scrollbar",
				"effects"));
		return all;
	}

}
