/*
 * Holds the default thumbnail layout for each cosmetic kind as ElementSettings, built once when
 * the class loads. Each preset is made by passing a new ElementSettings and a lambda that sets its
 * fields to FutureUtils.configure. presetByName and presetByCategory pick a preset by string key
 * or by Cosmetic.CosmeticType and return its clone() rather than the shared static object.
 * backgroundByName maps a background id to one shared BorderedSprite. Fields a preset does not set
 * keep whatever ElementSettings starts with.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class  ThumbnailPresets {
    private static final Logger LOG = DevLog.getLogger("ThumbnailPresets");
    /**
     * Only the cloak preset sets style angle and spacing. Its opacity is 0.0f, while every other
     * preset here uses 1.0f.
     */
    public static ElementSettings CLOAK_PRESET = FutureUtils.configure(new ElementSettings(), settings -> {
        settings.style.angle   = 0.0f;
        settings.style.size    = 16.0f;
        settings.style.spacing = 3.0f;
        settings.scale         = 1.4f;
        settings.offsetX       = 145.0f;
        settings.offsetY       = -10.0f;
        settings.opacity       = 0.0f;
    });

    public static ElementSettings WINGS_PRESET = FutureUtils.configure(new ElementSettings(), settings -> {
        settings.offsetX = 180.0f;
        settings.offsetY = -10.0f;
        settings.visible = true;
        settings.hovered = true;
        settings.opacity = 1.0f;
    });

    public static ElementSettings ARM_PRESET = FutureUtils.configure(new ElementSettings(), settings -> {
        settings.offsetX = -30.0f;
        settings.offsetY = -30.0f;
        settings.visible = true;
        settings.hovered = true;
        settings.opacity = 1.0f;
    });

    public static ElementSettings PETS_PRESET = FutureUtils.configure(new ElementSettings(), settings -> {
        settings.offsetX  = -40f;
        settings.offsetY  = -20f;
        settings.visible  = true;
        settings.hovered  = true;
        settings.rotation = 0.15f;
        settings.opacity  = 1.0f;
    });

    /**
     * Sets exactly the same values as PETS_PRESET, but it is a separate object, so changing one
     * preset does not change the other.
     */
    public static ElementSettings FACE_PRESET = FutureUtils.configure(new ElementSettings(), settings -> {
        settings.offsetX  = -40f;
        settings.offsetY  = -20f;
        settings.visible  = true;
        settings.hovered  = true;
        settings.rotation = 0.15f;
        settings.opacity  = 1.0f;
    });

    public static ElementSettings HAT_PRESET = FutureUtils.configure(new ElementSettings(), settings -> {
        settings.offsetX  = -30.0f;
        settings.offsetY  = -45.0f;
        settings.visible  = true;
        settings.hovered  = true;
        settings.rotation = 0.1f;
        settings.opacity  = 1.0f;
    });

    /**
     * AURAS and SHIELDS set enabled instead of visible and hovered, and both use scale 0.7f. They
     * differ only in their offsets.
     */
    public static ElementSettings AURAS_PRESET = FutureUtils.configure(new ElementSettings(), settings -> {
        settings.enabled  = true;
        settings.offsetX  = -30.0f;
        settings.offsetY  = -30.0f;
        settings.style.size    = 16f;
        settings.scale         = 0.7f;
        settings.opacity  = 1.0f;
    });

    public static ElementSettings SHIELDS_PRESET = FutureUtils.configure(new ElementSettings(), settings -> {
        settings.enabled  = true;
        settings.offsetX  = -65.0f;
        settings.offsetY  = -0.0f;
        settings.style.size    = 16f;
        settings.scale         = 0.7f;
        settings.opacity  = 1.0f;
    });

    public static ElementSettings BOOTS_PRESET = FutureUtils.configure(new ElementSettings(), settings -> {
        settings.offsetX  = -40f;
        settings.offsetY  = -20f;
        settings.visible  = true;
        settings.hovered  = true;
        settings.rotation = 0.05f;
        settings.opacity  = 1.0f;
    });

    /**
     * Starts from a clone of WINGS_PRESET instead of a new ElementSettings, so it depends on
     * WINGS_PRESET being declared above. Static fields initialise in textual order, and moving
     * this line before WINGS_PRESET would dereference null. Every field WINGS_PRESET sets is
     * overwritten here, and rotation 0.15f is added.
     */
    public static ElementSettings BACK_PRESET = FutureUtils.configure(ThumbnailPresets.WINGS_PRESET.clone(), settings -> {
        settings.offsetX  = 145.0f;
        settings.offsetY  = -10.0f;
        settings.visible  = true;
        settings.hovered  = true;
        settings.rotation = 0.15f;
        settings.opacity  = 1.0f;
    });

    /**
     * Maps a preset key to a clone. An unknown key logs an error and falls back to the cloak
     * preset, and a null name throws NullPointerException from the string switch. ARM_PRESET
     * answers to "ARMS_DEFAULT" and FACE_PRESET to "FACE_HEAD".
     */
    public static ElementSettings presetByName(String name) {
        switch (name) {
            case "CLOAK_DEFAULT":
                return CLOAK_PRESET.clone();
            case "BACK_DEFAULT":
                return BACK_PRESET.clone();
            case "WINGS_DEFAULT":
                return WINGS_PRESET.clone();
            case "AURAS_DEFAULT":
                return AURAS_PRESET.clone();
            case "SHIELDS_DEFAULT":
                return SHIELDS_PRESET.clone();
            case "BOOTS_DEFAULT":
                return BOOTS_PRESET.clone();
            case "HAT_DEFAULT":
                return HAT_PRESET.clone();
            case "ARMS_DEFAULT":
                return ARM_PRESET.clone();
            case "PETS_DEFAULT":
                return PETS_PRESET.clone();
            case "FACE_HEAD":
                return FACE_PRESET.clone();
            default:
                LOG.error("Could not find the {} preset", name);
                return CLOAK_PRESET.clone();
        }
    }

    public static ElementSettings presetByCategory(Cosmetic.CosmeticType category) {
        // The default branch covers every type without its own case, so an unlisted category
        // yields the pets preset rather than an error. A null category throws
        // NullPointerException.
        switch (category) {
            case CLOAKS: return CLOAK_PRESET.clone();
            case WINGS: return WINGS_PRESET.clone();
            case ARM: return ARM_PRESET.clone();
            case AURAS: return AURAS_PRESET.clone();
            case SHIELDS: return SHIELDS_PRESET.clone();
            case BOOTS: return BOOTS_PRESET.clone();
            case HATS: return HAT_PRESET.clone();
            case BACK: return BACK_PRESET.clone();
            case FACE: return FACE_PRESET.clone();
            default: return PETS_PRESET.clone();
        }
    }

    /**
     * backgroundByName returns this same instance on every match, with no clone.
     */
    public static BorderedSprite featherBackground = new BorderedSprite(UiTextures.LOGO_TEXTURE, 418, 96);

    @Nullable
    public static BorderedSprite backgroundByName(@Nullable String id) {
        // A null id and any id other than "FEATHER_BACKGROUND" both yield null. The null check is
        // needed because switching on a null String throws.
        if (id == null) {
            return null;
        }

        switch (id) {
            case "FEATHER_BACKGROUND": {
                return featherBackground;
            }
        }

        return null;
    }
}
