/*
 * Holds preset RenderSettings for cosmetic thumbnails and one background sprite, looked up by
 * preset name or by cosmetic type. Each preset is built once in a static field by passing a new
 * RenderSettings and a lambda that sets its fields to FunctionUtils.applyConsumer. The lookups
 * return the result of copy() on the stored preset, not the field itself. Unknown preset names
 * fall back to the cloak preset and log an error.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class ThumbnailPresets {

	private final static Logger LOGGER = LoggerFactory2.createAllLevelLogger("ThumbnailPresets");

	/**
	 * The preset fields are public, static and not final, so reassigning one or changing its
	 * contents affects every later lookup.
	 */
	public static RenderSettings cloakPreset = FunctionUtils.applyConsumer(
			new RenderSettings(),
			info -> {
				info.options.x = 0;
				info.options.y = 16;
				info.options.z = 3;
				info.multiplier = 1.4f;
				info.scale = 145;
				info.offset = -10;
				info.minValue = 0;
			}
	);

	public static RenderSettings wingsPreset = FunctionUtils.applyConsumer(
			new RenderSettings(),
			info -> {
				info.scale = 180;
				info.offset = -10;
				info.flag = true;
				info.active = true;
				info.minValue = 1;
			}
	);

	public static RenderSettings armPreset = FunctionUtils.applyConsumer(
			new RenderSettings(),
			info -> {
				info.scale = -30;
				info.offset = -30;
				info.flag = true;
				info.active = true;
				info.minValue = 1;
			}
	);

	public static RenderSettings petPreset = FunctionUtils.applyConsumer(
			new RenderSettings(),
			info -> {
				info.scale = -40;
				info.offset = -20;
				info.flag = true;
				info.active = true;
				info.amount = .15f;
				info.minValue = 1;
			}
	);

	/**
	 * Sets the same values as petPreset but stays a separate instance, so each can be changed
	 * alone.
	 */
	public static RenderSettings facePreset = FunctionUtils.applyConsumer(
			new RenderSettings(),
			info -> {
				info.scale = -40;
				info.offset = -20;
				info.flag = true;
				info.active = true;
				info.amount = .15f;
				info.minValue = 1;
			}
	);

	public static RenderSettings hatPreset = FunctionUtils.applyConsumer(
			new RenderSettings(),
			info -> {
				info.scale = -30;
				info.offset = -45;
				info.flag = true;
				info.active = true;
				info.amount = .10f;
				info.minValue = 1;
			}
	);

	public static RenderSettings aurasPreset = FunctionUtils.applyConsumer(
			new RenderSettings(),
			info -> {
				info.enabled = true;
				info.scale = -30;
				info.offset = -30;
				info.options.y = 16;
				info.multiplier = .7f;
				info.minValue = 1;
			}
	);

	public static RenderSettings shieldsPreset = FunctionUtils.applyConsumer(
			new RenderSettings(),
			info -> {
				info.enabled = true;
				info.scale = -65;
				info.offset = -0.0f;
				info.options.y = 16;
				info.multiplier = .7f;
				info.minValue = 1;
			}
	);

	public static RenderSettings bootsPreset = FunctionUtils.applyConsumer(
			new RenderSettings(),
			info -> {
				info.scale = -40;
				info.offset = -20;
				info.flag = true;
				info.active = true;
				info.amount = .05f;
				info.minValue = 1;
			}
	);

	/**
	 * Starts from a copy of wingsPreset, so it must stay declared after wingsPreset for static
	 * initialization to see a built value. Fields not set here, such as options, multiplier and
	 * enabled, keep whatever that copy holds.
	 */
	public static RenderSettings backPreset = FunctionUtils.applyConsumer(
			ThumbnailPresets.wingsPreset.copy(),
			info -> {
				info.scale = 145;
				info.offset = -10;
				info.flag = true;
				info.active = true;
				info.amount = .15f;
				info.minValue = 1;
			}
	);

	/**
	 * Names match exactly and case-sensitively, and a null name throws NullPointerException from
	 * the string switch. An unknown name such as "PETS" logs an error and gets the cloak preset;
	 * the face preset is reached through "FACE_HEAD".
	 */
	public static RenderSettings presetByName(String thumbnailPresetName) {
		return switch (thumbnailPresetName) {
			case "CLOAK_DEFAULT" -> ThumbnailPresets.cloakPreset.copy();
			case "BACK_DEFAULT" -> ThumbnailPresets.backPreset.copy();
			case "WINGS_DEFAULT" -> ThumbnailPresets.wingsPreset.copy();
			case "AURAS_DEFAULT" -> ThumbnailPresets.aurasPreset.copy();
			case "SHIELDS_DEFAULT" -> ThumbnailPresets.shieldsPreset.copy();
			case "BOOTS_DEFAULT" -> ThumbnailPresets.bootsPreset.copy();
			case "HAT_DEFAULT" -> ThumbnailPresets.hatPreset.copy();
			case "ARMS_DEFAULT" -> ThumbnailPresets.armPreset.copy();
			case "PETS_DEFAULT" -> ThumbnailPresets.petPreset.copy();
			case "FACE_HEAD" -> ThumbnailPresets.facePreset.copy();
			default -> {
				LOGGER.error("Could not find the {} preset", thumbnailPresetName);
				yield ThumbnailPresets.cloakPreset.copy();
			}
		};
	}

	/**
	 * Every type without its own case gets petPreset. A null type throws NullPointerException from
	 * the switch.
	 */
	public static RenderSettings presetByType(Cosmetic.CosmeticType type) {
		return switch (type) {
			case CLOAKS -> ThumbnailPresets.cloakPreset.copy();
			case BACK -> ThumbnailPresets.backPreset.copy();
			case WINGS -> ThumbnailPresets.wingsPreset.copy();
			case AURAS -> ThumbnailPresets.aurasPreset.copy();
			case SHIELDS -> ThumbnailPresets.shieldsPreset.copy();
			case BOOTS -> ThumbnailPresets.bootsPreset.copy();
			case HATS -> ThumbnailPresets.hatPreset.copy();
			case ARM -> ThumbnailPresets.armPreset.copy();
			case FACE -> ThumbnailPresets.facePreset.copy();
			default -> ThumbnailPresets.petPreset.copy();
		};
	}

	/**
	 * One shared instance that backgroundByName returns as is, without calling copy().
	 */
	public static ColoredSprite wishBackground = new ColoredSprite(
			Textures.LOGO_TEXTURE,
			Textures.LOGO_WIDTH,
			Textures.LOGO_HEIGHT
	);

	/**
	 * Returns null both for a null name and for any name other than "WISH_BACKGROUND", so callers
	 * must handle null.
	 */
	public static @Nullable ColoredSprite backgroundByName(@Nullable String backgroundPresetName) {
		if (backgroundPresetName == null) {
			return null;
		}

		return switch (backgroundPresetName) {
			case "WISH_BACKGROUND" -> ThumbnailPresets.wishBackground;
			default -> null;
		};
	}


}
