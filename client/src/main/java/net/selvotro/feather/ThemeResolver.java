/*
 * Builds a resolved theme JSON by deep-copying the preset's "resolved" block and applying the
 * draft's edits in a fixed order: colours first, then containers, buttons, typography, background
 * and logo. ThemeEdits compares draft against preset at dot paths and decides which fields were
 * edited or defined. Colour edits go through a ColorLinker built from the base colours and the
 * changed ones, so surfaces whose colours matched an old role colour follow it. The later passes
 * write the draft's own field values over those linked results. findDifferences reports which
 * blocks of a resolved theme differ from another resolved theme.
 */
package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * Derives a resolved theme from a preset envelope and a draft of edits: colour edits are carried over to the
 * surfaces linked to them, then container, button, typography, background and logo edits are applied on top.
 */
public final class ThemeResolver {

	/**
	 * Only these roles are read from the base and the draft colours, so a draft change to any
	 * other colour key is ignored by the colour pass.
	 */
	public static final List<String> colorKeys = Arrays.asList(
			"background", "surface", "surfaceAlt", "surfaceRaised",
			"text", "textMuted", "textOnAccent",
			"accent", "accentAlt", "mcpvpAccent",
			"success", "warning", "danger", "gems",
			"link", "divider", "selection", "focusRing", "scrim", "scrollbarThumb");

	public static final List<String> containerRoles = Arrays.asList(
			"default", "panel", "card", "listRow", "modal", "popover", "tooltip",
			"sidebar", "topBar", "input", "chip", "badge", "newsCard", "heroCard");

	public static final List<String> buttonRoles = Arrays.asList(
			"default", "primary", "secondary", "neutral", "danger", "success", "play", "tab", "tabSelected");

	static final List<String> buttonStates = Arrays.asList("hover", "pressed", "disabled");

	// Colour roles that fill, border, text and effect colours may be linked to.
	static final List<String> fillColorKeys = Arrays.asList(
			"background", "surface", "surfaceAlt", "surfaceRaised",
			"accent", "accentAlt", "mcpvpAccent", "success", "warning", "danger", "gems",
			"link", "selection", "scrim", "scrollbarThumb");
	/**
	 * Context for border fills: a border colour links only when it exactly matches one of these
	 * roles' old colours.
	 */
	static final List<String> borderColorKeys = Arrays.asList(
			"divider", "focusRing", "accent", "accentAlt", "success", "danger");
	/**
	 * Text context for non-accent roles; findLinkedColor takes the first match, so with text and
	 * textOnAccent sharing one old colour, a text colour links to text here.
	 */
	private static final List<String> textColorKeys = Arrays.asList("text", "textMuted", "textOnAccent", "link");
	/**
	 * Same roles with textOnAccent first, so on accent buttons that same shared colour links to
	 * textOnAccent instead.
	 */
	private static final List<String> altTextColorKeys = Arrays.asList("textOnAccent", "text", "textMuted", "link");
	/**
	 * Button roles whose text is linked through altTextColorKeys.
	 */
	private static final List<String> accentRoles = Arrays.asList("primary", "secondary", "danger", "success", "play");
	/**
	 * Context for shadow, glow and bevel colours.
	 */
	static final List<String> effectColorKeys = Arrays.asList("scrim", "accent", "accentAlt", "focusRing");

	/** Editable container fields. */
	private static final List<String> containerFields = Arrays.asList(
			"fill", "border.fill", "border.width", "radius", "shadow", "glow", "bevel", "textColor");
	/**
	 * Buttons edit only these fields; shadow, glow and bevel stay as resolved from the preset and
	 * colour linking.
	 */
	private static final List<String> buttonFields = Arrays.asList(
			"fill", "border.fill", "border.width", "radius", "textColor");
	/**
	 * headingWeight is clamped to 100..900, scale to 0.85..1.25, headingCase is forced to "upper"
	 * or "none".
	 */
	private static final List<String> typographyFields = Arrays.asList("scale", "headingWeight", "headingCase");
	/**
	 * imageBlur is clamped to 0..24, the other two to 0..1.
	 */
	private static final List<String> backgroundFields = Arrays.asList("imageOpacity", "imageBlur", "vignette");

	/** How much a hover state lifts a button fill, and how much pressing darkens it. */
	private static final float hoverAmount = 0.08f;
	/**
	 * Passed negated to shadeColor, so pressed darkens while hover lightens.
	 */
	private static final float pressedAmount = 0.12f;
	/** At most four shadows are kept per surface. */
	private static final int maxShadows = 4;

	/**
	 * Only static methods; not meant to be instantiated.
	 */
	private ThemeResolver() {}

	/**
	 * A missing "document" or "resolved" member is read as an empty object. base is kept untouched
	 * so passes can read preset colours and restore preset values from it.
	 */
	public static JsonObject resolve(JsonObject presetEnvelope, JsonObject draft) {
		JsonObject preset = getObject(presetEnvelope, "document");
		JsonObject base = getObject(presetEnvelope, "resolved");
		// Passes mutate this copy; base must keep the old colours because applyColorEdits compares
		// against them.
		JsonObject resolved = base.deepCopy();
		ThemeEdits edits = new ThemeEdits(preset, draft);

		// Colour linking must run before the field passes: it skips fields the draft defines, and
		// the later passes then write those draft values.
		applyColorEdits(resolved, base, edits);
		applyContainerEdits(resolved, edits);
		applyButtonEdits(resolved, edits);
		applyTypographyEdits(resolved, base, edits);
		applyBackgroundEdits(resolved, base, edits);
		applyLogoEdits(resolved, edits);

		return resolved;
	}

	/**
	 * Keys present only in dawnResolved are not reported, since each of the first four blocks is
	 * walked over resolved's entries only; results look like "colors.accent".
	 */
	public static JsonArray findDifferences(JsonObject resolved, JsonObject dawnResolved) {
		JsonArray differs = new JsonArray();

		for (String block : Arrays.asList("colors", "containers", "buttons", "typography")) {
			JsonObject mine = getObject(resolved, block);
			JsonObject dawn = getObject(dawnResolved, block);
			for (Map.Entry<String, JsonElement> entry : mine.entrySet()) {
				// A key missing in dawn gives null, which never equals a present value, so it is
				// reported.
				if (!entry.getValue().equals(dawn.get(entry.getKey())))
					differs.add(block + "." + entry.getKey());
			}
		}
		// These blocks are compared whole, and a whole-block difference is reported by block name
		// alone.
		for (String block : Arrays.asList("background", "icons", "scrollbar", "effects")) {
			if (!Objects.equals(resolved.get(block), dawnResolved.get(block)))
				differs.add(block);
		}
		// The logo is reported whenever resolved has a logo object, regardless of what
		// dawnResolved holds.
		if (resolved.get("logo") instanceof JsonObject)
			differs.add("logo");

		return differs;
	}

	/** Compares the draft with the preset it started from, value by value at a dot path. */
	static final class ThemeEdits {
		private final JsonObject preset;
		private final JsonObject draft;

		ThemeEdits(JsonObject preset, JsonObject draft) {
			this.preset = preset;
			this.draft = draft;
		}

		/**
		 * True when the draft removed a value the preset had, in which case getDraftValue returns
		 * null; both absent counts as equal.
		 */
		boolean differsFromPreset(String path) {
			return !Objects.equals(DocumentPatcher.get(preset, path), DocumentPatcher.get(draft, path));
		}

		@Nullable
		JsonElement getDraftValue(String path) {
			return DocumentPatcher.get(draft, path);
		}

		/**
		 * Unlike differsFromPreset, true even when the draft value equals the preset; a defined
		 * field blocks colour linking and default inheritance.
		 */
		boolean hasDraftValue(String path) {
			return DocumentPatcher.get(draft, path) != null;
		}
	}

	/**
	 * Applies the edited colours and carries each change over to the container, button and background colours
	 * that were linked to it, except where the user defined that field.
	 *
	 * @param resolved The resolved document being built.
	 * @param base The resolved document of the preset.
	 * @param edits The draft's edits against the preset.
	 */
	private static void applyColorEdits(JsonObject resolved, JsonObject base, ThemeEdits edits) {
		// Colour strings written here are normalised to #RRGGBBAA via toHex.
		JsonObject colors = getObject(resolved, "colors");

		// before holds each role's base colour; changed holds only roles whose colour actually
		// moved to a new value.
		Object2IntOpenHashMap<String> before = new Object2IntOpenHashMap<>();
		Object2IntOpenHashMap<String> changed = new Object2IntOpenHashMap<>();

		for (String key : colorKeys) {
			// A role with a missing or unparseable base colour gets no before entry, so nothing
			// can link to it.
			Integer old = parseHexColor(getObject(base, "colors").get(key));
			if (old == null)
				continue;

			before.put(key, old.intValue());

			// An unparseable draft colour yields null and leaves the role unchanged.
			Integer next = edits.differsFromPreset("colors." + key)
					? parseHexColor(edits.getDraftValue("colors." + key))
					: null;
			// A draft "#ff0000" against base "#FF0000FF" parses to the same ARGB, so it is not
			// recorded as a change.
			if (next != null && next.intValue() != old.intValue()) {
				changed.put(key, next.intValue());
				colors.addProperty(key, toHex(next.intValue()));
			}
		}

		// With no changed role there is nothing to carry over, so the surface pass is skipped.
		if (changed.isEmpty())
			return;

		ColorLinker links = new ColorLinker(before, changed);

		// A container field counts as defined when the draft sets it on the role or on
		// containers.default; containers get no inherited anchor.
		for (String role : containerRoles) {
			JsonObject surface = getObject(getObject(resolved, "containers"), role);
			links.linkSurface(surface, null, field -> edits.hasDraftValue("containers." + role + "." + field)
					|| edits.hasDraftValue("containers.default." + field), textColorKeys);
		}
		for (String role : buttonRoles) {
			JsonObject button = getObject(getObject(resolved, "buttons"), role);
			JsonObject normal = getObject(button, "normal");
			Predicate<String> normalDefined = field -> edits.hasDraftValue("buttons." + role + "." + field)
					|| edits.hasDraftValue("buttons.default." + field);

			// Taken before linkSurface rewrites normal's fill, so the anchor runs from the old
			// normal colour to its new one; computed afterwards it would find no match.
			Anchor anchor = normalDefined.test("fill") ? null : links.anchorOf(normal.get("fill"));
			List<String> text = accentRoles.contains(role) ? altTextColorKeys : textColorKeys;
			links.linkSurface(normal, null, normalDefined, text);

			// States whose own fill is not a linked solid shift along with the normal fill's
			// anchor; a field is defined if normal or the state's own draft path defines it.
			for (String state : buttonStates) {
				links.linkSurface(getObject(button, state), anchor,
						field -> normalDefined.test(field) || isStateOverridden(edits, role, state, field), text);
			}
		}

		// The page background fill links without an anchor; a draft-defined fill is left for
		// applyBackgroundEdits.
		if (!edits.hasDraftValue("background.fill")) {
			JsonObject background = getObject(resolved, "background");
			background.add("fill", links.linkFill(background.get("fill"), fillColorKeys, null));
		}
	}

	/**
	 * Checks the role's own state path first, then the same state under buttons.default.
	 */
	private static boolean isStateOverridden(ThemeEdits edits, String role, String state, String field) {
		return edits.hasDraftValue("buttons." + role + "." + state + "." + field)
				|| edits.hasDraftValue("buttons.default." + state + "." + field);
	}

	/** A parent fill's colour before and after a colour edit, the reference a child colour is shifted against. */
	static final class Anchor {
		/**
		 * The parent fill's old colour, compared against its new one in to.
		 */
		private final int from;
		private final int to;

		public Anchor(int from, int to) {
			this.from = from;
			this.to = to;
		}

		public int getFrom() {
			return from;
		}

		public int getTo() {
			return to;
		}

		@Override
		public boolean equals(Object o) {
			if (o == this)
				return true;
			if (!(o instanceof Anchor other))
				return false;
			if (getFrom() != other.getFrom())
				return false;
			if (getTo() != other.getTo())
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			int result = 1;
			result = result * 59 + getFrom();
			result = result * 59 + getTo();
			return result;
		}

		@Override
		public String toString() {
			return "StandaloneThemeResolver.Anchor(from=" + getFrom() + ", to=" + getTo() + ")";
		}
	}

	/**
	 * Reads the before and changed maps built by applyColorEdits and does not modify them.
	 */
	static final class ColorLinker {
		private final Object2IntMap<String> before;
		private final Object2IntMap<String> changed;

		ColorLinker(Object2IntMap<String> before, Object2IntMap<String> changed) {
			this.before = before;
			this.changed = changed;
		}

		/**
		 * A colour equal to a role's old colour is linked to that role: returns the role's new colour, or the
		 * colour itself when the role did not change. Returns null for an unlinked colour.
		 */
		@Nullable
		private Integer findLinkedColor(int color, List<String> context) {
			// Walks the context in order and stops at the first role whose old colour equals the
			// input, so list order breaks ties between roles sharing a colour.
			for (String key : context) {
				if (before.containsKey(key) && before.getInt(key) == color)
					return changed.containsKey(key) ? changed.getInt(key) : color;
			}
			return null;
		}

		/**
		 * Links the colour to a role if it can; otherwise, when the anchor moved, shifts the colour along with the
		 * anchor's move.
		 */
		private int linkColor(int color, List<String> context, @Nullable Anchor anchor) {
			// An exact role match takes priority; only unmatched colours are shifted by the
			// anchor.
			Integer bound = findLinkedColor(color, context);
			if (bound != null)
				return bound;
			// from equal to to means the parent's linked role did not change, so there is nothing
			// to shift by.
			if (anchor == null || anchor.getFrom() == anchor.getTo())
				return color;
			return blendAnchor(anchor.getFrom(), color, anchor.getTo());
		}

		@Nullable
		Anchor anchorOf(@Nullable JsonElement fill) {
			// Only solid fills can anchor; gradients and missing fills give null. A match on an
			// unchanged role gives an Anchor with from equal to to.
			Integer solid = solidColorOf(fill);
			Integer bound = solid == null ? null : findLinkedColor(solid.intValue(), fillColorKeys);
			return bound == null ? null : new Anchor(solid.intValue(), bound.intValue());
		}

		void linkSurface(JsonObject surface, @Nullable Anchor inherited,
						 Predicate<String> defined, List<String> textContext) {
			// The surface's own linked fill is preferred as the anchor; inherited is used when its
			// fill is defined or unlinked.
			Anchor own = defined.test("fill") ? null : anchorOf(surface.get("fill"));
			Anchor anchor = own != null ? own : inherited;

			if (!defined.test("fill"))
				surface.add("fill", linkFill(surface.get("fill"), fillColorKeys, anchor));

			JsonElement border = surface.get("border");
			if (border instanceof JsonObject && !defined.test("border.fill")) {
				// Copied before recolouring so the object read from surface is not changed in
				// place.
				JsonObject recoloured = ((JsonObject) border).deepCopy();
				recoloured.add("fill", linkFill(recoloured.get("fill"), borderColorKeys, anchor));
				surface.add("border", recoloured);
			}
			// The whole shadows array is rebuilt; non-object entries pass through unchanged.
			JsonElement shadows = surface.get("shadows");
			if (shadows instanceof JsonArray && !defined.test("shadow")) {
				JsonArray out = new JsonArray();
				for (JsonElement shadow : (JsonArray) shadows)
					out.add(linkEffect(shadow, anchor));
				surface.add("shadows", out);
			}
			// linkEffect turns an absent effect into JSON null, so these keys end up present on
			// every linked surface.
			for (String key : Arrays.asList("innerShadow", "glow", "bevel")) {
				if (!defined.test(key))
					surface.add(key, linkEffect(surface.get(key), anchor));
			}
			// Text colours link only by exact match and are never shifted by the anchor.
			for (String key : Arrays.asList("textColor", "textGradientTop")) {
				Integer ink = parseHexColor(surface.get(key));
				Integer bound = ink == null || defined.test(key) ? null : findLinkedColor(ink.intValue(), textContext);
				if (bound != null)
					surface.addProperty(key, toHex(bound.intValue()));
			}
		}

		/**
		 * Non-objects are returned as they are, with a missing effect becoming JSON null; objects
		 * are copied and only their color is relinked.
		 */
		private JsonElement linkEffect(@Nullable JsonElement effect, @Nullable Anchor anchor) {
			if (!(effect instanceof JsonObject))
				return effect == null ? JsonNull.INSTANCE : effect;
			JsonObject out = ((JsonObject) effect).deepCopy();
			Integer color = parseHexColor(out.get("color"));
			if (color != null)
				out.addProperty("color", toHex(linkColor(color.intValue(), effectColorKeys, anchor)));
			return out;
		}

		/**
		 * Handles a solid color, gradient stops and a colors array in one pass; every colour is
		 * matched against the given context before any anchor shift.
		 */
		JsonElement linkFill(@Nullable JsonElement fill, List<String> context, @Nullable Anchor anchor) {
			if (!(fill instanceof JsonObject))
				return fill == null ? JsonNull.INSTANCE : fill;

			// The stops below are edited in place on this copy, not on the input fill.
			JsonObject out = ((JsonObject) fill).deepCopy();
			Integer solid = parseHexColor(out.get("color"));
			if (solid != null)
				out.addProperty("color", toHex(linkColor(solid.intValue(), context, anchor)));

			JsonElement stops = out.get("stops");
			if (stops instanceof JsonArray) {
				for (JsonElement stop : (JsonArray) stops) {
					Integer color = stop instanceof JsonObject ? parseHexColor(((JsonObject) stop).get("color")) : null;
					if (color != null) {
						((JsonObject) stop).addProperty("color", toHex(linkColor(color.intValue(), context, anchor)));
					}
				}
			}
			JsonElement colors = out.get("colors");
			if (colors instanceof JsonArray) {
				JsonArray mapped = new JsonArray();
				for (JsonElement entry : (JsonArray) colors) {
					Integer color = parseHexColor(entry);
					// Entries that are not hex colours are kept as they are, so the array keeps
					// its length and order.
					mapped.add(color == null ? entry : new JsonPrimitive(toHex(linkColor(color.intValue(), context, anchor))));
				}
				out.add("colors", mapped);
			}
			return out;
		}
	}

	/**
	 * For each field, a changed default is first broadcast to default and every role without its
	 * own draft value, then each changed role value is applied.
	 */
	private static void applyContainerEdits(JsonObject resolved, ThemeEdits edits) {
		JsonObject containers = getObject(resolved, "containers");
		for (String field : containerFields) {
			if (edits.differsFromPreset("containers.default." + field)) {
				JsonElement value = edits.getDraftValue("containers.default." + field);
				for (String role : containerRoles) {
					// A role with its own draft value is handled by the second loop, so the
					// default edit does not overwrite it.
					if (!role.equals("default") && edits.hasDraftValue("containers." + role + "." + field))
						continue;
					applySurfaceField(getObject(containers, role), field, value);
				}
			}
			for (String role : containerRoles) {
				String path = "containers." + role + "." + field;
				if (role.equals("default") || !edits.differsFromPreset(path))
					continue;
				// If the draft removed the role's value, the role falls back to the draft default;
				// if that is also absent, applySurfaceField does nothing.
				JsonElement value = edits.hasDraftValue(path)
						? edits.getDraftValue(path)
						: edits.getDraftValue("containers.default." + field);
				applySurfaceField(getObject(containers, role), field, value);
			}
		}
	}

	/**
	 * Same two-step order as applyContainerEdits, but through applyButtonField so unoverridden
	 * states follow the normal state.
	 */
	private static void applyButtonEdits(JsonObject resolved, ThemeEdits edits) {
		JsonObject buttons = getObject(resolved, "buttons");
		// Role-wide fields go onto the normal state, and the states the user didn't override follow them.
		for (String field : buttonFields) {
			if (edits.differsFromPreset("buttons.default." + field)) {
				JsonElement value = edits.getDraftValue("buttons.default." + field);
				for (String role : buttonRoles) {
					if (!role.equals("default") && edits.hasDraftValue("buttons." + role + "." + field))
						continue;
					applyButtonField(getObject(buttons, role), role, field, value, edits);
				}
			}
			for (String role : buttonRoles) {
				String path = "buttons." + role + "." + field;
				if (role.equals("default") || !edits.differsFromPreset(path))
					continue;
				JsonElement value = edits.hasDraftValue(path)
						? edits.getDraftValue(path)
						: edits.getDraftValue("buttons.default." + field);
				applyButtonField(getObject(buttons, role), role, field, value, edits);
			}
		}
		// Finally, for each role, apply any edited per-state field, or else the edited default one, onto that state's surface
		for (String role : buttonRoles) {
			for (String state : buttonStates) {
				for (String field : buttonFields) {
					String path = "buttons." + role + "." + state + "." + field;
					String defaultPath = "buttons.default." + state + "." + field;
					// Because && binds tighter than ||, this applies when the state path changed,
					// or when the state path is absent and the default state path changed.
					if (edits.differsFromPreset(path) || !edits.hasDraftValue(path) && edits.differsFromPreset(defaultPath))
						applySurfaceField(getObject(getObject(buttons, role), state), field, edits.hasDraftValue(path)
								? edits.getDraftValue(path) : edits.getDraftValue(defaultPath));
				}
			}
		}
	}

	/**
	 * A null value means nothing to apply, which also leaves the states alone.
	 */
	private static void applyButtonField(JsonObject button, String role, String field,
										 @Nullable JsonElement value, ThemeEdits edits) {
		if (value == null)
			return;
		JsonObject normal = getObject(button, "normal");
		String resolvedPath = resolveFieldPath(field);
		// The old normal value is copied before applySurfaceField mutates normal; deriveStateValue
		// needs it to tell whether disabled was tracking normal.
		JsonElement old = copyOrNull(DocumentPatcher.get(normal, resolvedPath));
		applySurfaceField(normal, field, value);
		JsonElement next = DocumentPatcher.get(normal, resolvedPath);
		// States the draft overrides for this field keep their own value; the rest follow the new
		// normal value.
		for (String state : buttonStates) {
			if (isStateOverridden(edits, role, state, field))
				continue;
			JsonObject surface = getObject(button, state);
			JsonElement current = DocumentPatcher.get(surface, resolvedPath);
			JsonElement followed = deriveStateValue(state, field, old, current, next);
			if (followed != null)
				setAtPath(surface, resolvedPath, followed);
		}
	}

	@Nullable
	private static JsonElement deriveStateValue(String state, String field, @Nullable JsonElement old,
												@Nullable JsonElement current, @Nullable JsonElement next) {
		// Non-fill fields are copied verbatim into each following state.
		if (next == null)
			return null;
		if (!field.equals("fill"))
			return next.deepCopy();
		// A disabled fill follows only if it still equalled the old normal fill; a distinct
		// disabled look is kept.
		if (state.equals("disabled"))
			return Objects.equals(old, current) ? next.deepCopy() : null;

		// A gradient fill is copied as is; a solid one is shaded: #808080FF gives #8A8A8AFF on
		// hover and #717171FF when pressed.
		Integer to = solidColorOf(next);
		if (to == null)
			return next.deepCopy();
		return solidFill(shadeColor(to.intValue(),
				state.equals("hover") ? hoverAmount : -pressedAmount));
	}

	/**
	 * Applies one edited surface field onto its resolved slot, clamping numbers and dropping invisible effects.
	 */
	private static void applySurfaceField(JsonObject surface, String field, @Nullable JsonElement value) {
		// The path is resolved first because the shadow field is stored under "shadows".
		String path = resolveFieldPath(field);
		if (value == null)
			return;
		switch (field) {
			case "fill":
			case "border.fill":
				// A non-object fill or border value is ignored, leaving the current one.
				if (value instanceof JsonObject)
					setAtPath(surface, path, deepCopyColors(value));
				break;
			case "border.width":
				setAtPath(surface, path, clampNumber(value, 0.0, 16.0));
				break;
			case "radius":
				setAtPath(surface, path, clampNumber(value, 0.0, 64.0));
				break;
			case "shadow":
				// The edit replaces the whole list with the filtered copy.
				surface.add("shadows", filterShadows(value));
				break;
			case "glow":
				// An invisible or non-object glow is stored as JSON null, clearing the effect.
				surface.add("glow", copyIfVisible(value, "radius"));
				break;
			case "bevel":
				surface.add("bevel", copyIfVisible(value, "depth"));
				break;
			case "textColor":
				// An unparseable colour is ignored rather than clearing the text colour.
				Integer ink = parseHexColor(value);
				if (ink != null)
					surface.addProperty("textColor", toHex(ink.intValue()));
				break;
			default:
				break;
		}
	}

	/**
	 * Maps the edit field name to its key in the resolved surface; other fields use their own
	 * name.
	 */
	private static String resolveFieldPath(String field) {
		return field.equals("shadow") ? "shadows" : field;
	}

	/** Copies up to four colour-bearing shadows, dropping zero-alpha ones.*/
	private static JsonArray filterShadows(JsonElement value) {
		JsonArray out = new JsonArray();
		if (!(value instanceof JsonArray))
			return out;
		for (JsonElement shadow : (JsonArray) value) {
			// Once four shadows are kept, the rest are skipped; non-objects are skipped as well.
			if (out.size() >= maxShadows || !(shadow instanceof JsonObject))
				continue;
			Integer color = parseHexColor(((JsonObject) shadow).get("color"));
			// The top byte is alpha, so "#00000000" is dropped while "#000000" parses with alpha
			// FF and is kept.
			if (color != null && (color.intValue() >>> 24) != 0)
				out.add(deepCopyColors(shadow));
		}
		return out;
	}

	/**
	 * The effect is kept only with a positive numeric size and a colour with non-zero alpha; a
	 * glow with radius 0 becomes null.
	 */
	private static JsonElement copyIfVisible(JsonElement value, String size) {
		if (!(value instanceof JsonObject))
			return JsonNull.INSTANCE;
		JsonElement amount = ((JsonObject) value).get(size);
		Integer color = parseHexColor(((JsonObject) value).get("color"));
		boolean on = amount instanceof JsonPrimitive && ((JsonPrimitive) amount).isNumber()
				&& amount.getAsDouble() > 0
				&& color != null && (color.intValue() >>> 24) != 0;
		return on ? deepCopyColors(value) : JsonNull.INSTANCE;
	}

	private static void applyTypographyEdits(JsonObject resolved, JsonObject base, ThemeEdits edits) {
		JsonObject typography = getObject(resolved, "typography");
		for (String field : typographyFields) {
			String path = "typography." + field;
			// Unchanged fields keep the preset's resolved value already in the copy.
			if (!edits.differsFromPreset(path))
				continue;
			JsonElement value = edits.getDraftValue(path);
			if (value == null) {
				// A value the draft removed is restored from the preset's resolved typography.
				typography.add(field, copyOrNull(getObject(base, "typography").get(field)));
			} else if (field.equals("headingCase")) {
				// Any value other than the string "upper" resolves to "none".
				typography.add(field, "upper".equals(asString(value))
						? new JsonPrimitive("upper") : new JsonPrimitive("none"));
			} else if (field.equals("scale")) {
				typography.add(field, clampNumber(value, 0.85, 1.25));
			} else {
				// headingWeight: a non-number such as "bold" clamps to the minimum, 100.
				typography.add(field, clampNumber(value, 100, 900));
			}
		}
	}

	private static void applyBackgroundEdits(JsonObject resolved, JsonObject base, ThemeEdits edits) {
		JsonObject background = getObject(resolved, "background");
		JsonObject baseBackground = getObject(base, "background");

		// A non-object or removed fill becomes a solid fill of the resolved background colour,
		// which the colour pass has already updated; opaque black if it is unparseable.
		if (edits.differsFromPreset("background.fill")) {
			JsonElement fill = edits.getDraftValue("background.fill");
			background.add("fill", fill instanceof JsonObject
					? deepCopyColors(fill)
					: solidFill(colorOr(getObject(resolved, "colors").get("background"), 0xFF000000)));
		}
		if (edits.differsFromPreset("background.pattern")) {
			background.add("pattern", normalizePattern(edits.getDraftValue("background.pattern")));
		}
		if (edits.differsFromPreset("background.image")) {
			JsonElement image = edits.getDraftValue("background.image");
			// A non-object image clears the image with JSON null.
			background.add("image", image instanceof JsonObject ? image.deepCopy() : JsonNull.INSTANCE);
		}
		for (String field : backgroundFields) {
			if (!edits.differsFromPreset("background." + field))
				continue;
			JsonElement value = edits.getDraftValue("background." + field);
			// A removed value is restored from the preset's resolved background.
			background.add(field, value == null
					? copyOrNull(baseBackground.get(field))
					: field.equals("imageBlur") ? clampNumber(value, 0.0, 24.0) : clampNumber(value, 0.0, 1.0));
		}
	}

	/**
	 * Normalises a raw background pattern. Missing, "none", fully transparent or zero-opacity patterns
	 * resolve to null.
	 */
	private static JsonElement normalizePattern(@Nullable JsonElement value) {
		if (!(value instanceof JsonObject))
			return JsonNull.INSTANCE;
		JsonObject pattern = (JsonObject) value;
		String type = asString(pattern.get("type"));
		Integer color = parseHexColor(pattern.get("color"));
		JsonElement opacity = pattern.get("opacity");
		double alpha = opacity instanceof JsonPrimitive && ((JsonPrimitive) opacity).isNumber()
				? opacity.getAsDouble() : 1.0;
		// With && binding tighter than ||, the alpha test applies only to a colour that parsed; an
		// unparseable colour falls through to the faint-white default.
		if (type == null || type.equals("none") || alpha <= 0
				|| color != null && (color.intValue() >>> 24) == 0)
			return JsonNull.INSTANCE;

		JsonObject out = new JsonObject();
		out.addProperty("type", type);
		// A missing colour defaults to a faint white.
		out.addProperty("color", toHex(color == null ? 0x14FFFFFF : color.intValue()));
		JsonElement size = pattern.get("size");
		// A non-primitive or missing size defaults to 18.
		out.add("size", size instanceof JsonPrimitive ? size : new JsonPrimitive(18));
		// A missing opacity defaults to 1.
		out.add("opacity", opacity instanceof JsonPrimitive ? opacity : new JsonPrimitive(1));
		return out;
	}

	/**
	 * The whole logo subtree is compared, so any change under it re-evaluates the override.
	 */
	private static void applyLogoEdits(JsonObject resolved, ThemeEdits edits) {
		if (!edits.differsFromPreset("logo"))
			return;
		JsonElement fill = edits.getDraftValue("logo.fill");
		String type = fill instanceof JsonObject ? asString(((JsonObject) fill).get("type")) : null;
		// Only solid and linear fills make a logo override, and the new logo object holds only the
		// fill.
		if ("solid".equals(type) || "linear".equals(type)) {
			JsonObject logo = new JsonObject();
			logo.add("fill", deepCopyColors(fill));
			resolved.add("logo", logo);
		} else {
			// Anything but a solid or linear fill removes the logo override.
			resolved.remove("logo");
		}
	}

	/**
	 * The fallback object is not attached to parent, so writes to it are not kept in parent.
	 */
	static JsonObject getObject(JsonObject parent, String key) {
		JsonElement value = parent.get(key);
		return value instanceof JsonObject ? (JsonObject) value : new JsonObject();
	}

	@Nullable
	private static JsonElement copyOrNull(@Nullable JsonElement element) {
		// Copies so the returned value shares no structure with its source.
		return element == null ? null : element.deepCopy();
	}

	/** Writes a value at a dot path, creating intermediate objects as needed.*/
	private static void setAtPath(JsonObject root, String path, JsonElement value) {
		// For "border.fill", creates or reuses the border object, then sets its fill; a non-object
		// intermediate is replaced by a new object.
		String[] segments = path.split("\\.");
		JsonObject parent = root;
		for (int ind = 0; ind < segments.length - 1; ind++) {
			JsonElement next = parent.get(segments[ind]);
			if (!(next instanceof JsonObject)) {
				next = new JsonObject();
				parent.add(segments[ind], next);
			}
			parent = (JsonObject) next;
		}
		parent.add(segments[segments.length - 1], value);
	}

	@Nullable
	private static String asString(@Nullable JsonElement value) {
		// Returns null for numbers, booleans, objects, arrays and JSON null.
		return value instanceof JsonPrimitive && ((JsonPrimitive) value).isString() ? value.getAsString() : null;
	}

	private static JsonPrimitive clampNumber(JsonElement value, double min, double max) {
		// Non-numbers fall to the minimum, so "abc" clamped to 0..16 gives 0.
		double number = value instanceof JsonPrimitive && ((JsonPrimitive) value).isNumber()
				? value.getAsDouble() : min;
		if (Double.isNaN(number)) // NaN falls back to the minimum
			number = min;
		return DocumentPatcher.numberToJson(Math.max(min, Math.min(max, number)));
	}

	/** Deep copy that rewrites every hex colour string into the #RRGGBBAA form.*/
	static JsonElement deepCopyColors(@Nullable JsonElement node) {
		// Strings that parse as colours are normalised, so "#ff8800" becomes "#FF8800FF"; other
		// primitives are reused as they are.
		if (node == null)
			return JsonNull.INSTANCE;
		if (node instanceof JsonObject) {
			JsonObject out = new JsonObject();
			for (Map.Entry<String, JsonElement> entry : ((JsonObject) node).entrySet())
				out.add(entry.getKey(), deepCopyColors(entry.getValue()));
			return out;
		}
		if (node instanceof JsonArray) {
			JsonArray out = new JsonArray();
			for (JsonElement item : (JsonArray) node)
				out.add(deepCopyColors(item));
			return out;
		}
		Integer color = parseHexColor(node);
		return color != null ? new JsonPrimitive(toHex(color.intValue())) : node;
	}

	/**
	 * Builds a fresh solid fill holding the colour in #RRGGBBAA form.
	 */
	static JsonObject solidFill(int argb) {
		JsonObject fill = new JsonObject();
		fill.addProperty("type", "solid");
		fill.addProperty("color", toHex(argb));
		return fill;
	}

	@Nullable
	static Integer solidColorOf(@Nullable JsonElement fill) {
		// Only fills typed "solid" yield a colour; gradients give null.
		if (fill instanceof JsonObject && "solid".equals(asString(((JsonObject) fill).get("type"))))
			return parseHexColor(((JsonObject) fill).get("color"));
		return null;
	}

	/** Strict hex parse of "#RRGGBB" or "#RRGGBBAA" into ARGB; anything else is null. */
	@Nullable
	public static Integer parseHexColor(@Nullable JsonElement value) {
		String hex = asString(value);
		// Only 7 or 9 characters starting with '#' are accepted.
		if (hex == null || (hex.length() != 7 && hex.length() != 9) || hex.charAt(0) != '#')
			return null;
		// Every character is checked as a hex digit, so a sign like '+' that Long.parseLong would
		// accept is rejected.
		for (int ind = 1; ind < hex.length(); ind++) {
			if (Character.digit(hex.charAt(ind), 16) < 0)
				return null;
		}
		// Parsed as a long because eight hex digits can exceed the int range.
		long value64 = Long.parseLong(hex.substring(1), 16);
		// Six digits get opaque alpha; for eight, the trailing AA moves to the top byte, so
		// "#11223344" becomes 0x44112233.
		return hex.length() == 7
				? (int) (0xFF000000L | value64)
				: (int) ((value64 & 0xFFL) << 24 | (value64 >>> 8));
	}

	/**
	 * Parses the colour, returning fallback when it is missing or unparseable.
	 */
	static int colorOr(@Nullable JsonElement value, int fallback) {
		Integer color = parseHexColor(value);
		return color == null ? fallback : color.intValue();
	}

	public static String toHex(int argb) {
		// Always eight uppercase hex digits with alpha last: 0x44112233 gives "#11223344", the
		// reverse of parseHexColor.
		return String.format(Locale.ROOT, "#%06X%02X", argb & 0xFFFFFF, argb >>> 24);
	}

	/** Lightens (positive) or darkens (negative) a colour towards white or black, alpha untouched.*/
	static int shadeColor(int argb, float amount) {
		// The target is white for a non-negative amount and black otherwise; amounts beyond 1 are
		// capped at a full move.
		int target = amount >= 0f ? 0xFF : 0x00;
		float t = Math.min(1f, Math.abs(amount));
		int out = argb & 0xFF000000;
		// Walks red, green and blue at bit offsets 16, 8 and 0; each channel moves the fraction t
		// towards the target and is rounded.
		for (int bits = 16; bits >= 0; bits -= 8) {
			int from = (argb >> bits) & 0xFF;
			int channel = Math.max(0, Math.min(0xFF, Math.round(from + (target - from) * t)));
			out |= channel << bits;
		}
		return out;
	}

	/**
	 * Measures how far a colour sits from the anchor's old colour, per channel relative to the remaining headroom,
	 * averages that over the channels and applies the same shade to the anchor's new colour, keeping the colour's
	 * own alpha.
	 */
	static int blendAnchor(int from, int color, int to) {
		// From 0xFF404040 with colour 0xFF808080, each channel gives 64/191, about 0.335; shading
		// to 0xFF202020 by that yields 0xFF6B6B6B.
		float sum = 0f;
		for (int bits = 16; bits >= 0; bits -= 8) {
			int a = (from >> bits) & 0xFF;
			int c = (color >> bits) & 0xFF;
			// A channel already at 255 or 0 has no headroom in that direction and adds nothing.
			if (c > a && a < 0xFF)
				sum += (float) (c - a) / (0xFF - a);
			else if (c < a && a > 0)
				sum -= (float) (a - c) / a;
		}
		float amount = sum / 3f;
		// A near-zero shift returns the anchor's new colour exactly, avoiding rounding drift.
		int shifted = Math.abs(amount) < 0.001f ? to : shadeColor(to, amount);
		// The result takes the input colour's alpha and the shifted colour's RGB.
		return (color & 0xFF000000) | (shifted & 0xFFFFFF);
	}
}
