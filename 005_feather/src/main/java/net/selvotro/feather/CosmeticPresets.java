/*
 * Provides the default view settings used when rendering cosmetic previews, and maps preset names
 * or cosmetic types to them. Each preset is built once as a static field by setting fields on a
 * new CosmeticPreset through ObjectUtil.apply. Both lookups return clones, so callers can adjust
 * the result without altering the shared defaults. A background name can also be mapped to a
 * texture.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public class CosmeticPresets {
    // Presets
    public static CosmeticPreset cloakPreset = ObjectUtil.apply(new CosmeticPreset(), preset -> {
        preset.position.x = 0;
        preset.position.y = 16;
        preset.position.z = 3;
        preset.scale = 1.4f;
        preset.yaw = 145;
        preset.pitch = -10;
        preset.alpha = 0;
    });

    public static CosmeticPreset wingsPreset = ObjectUtil.apply(new CosmeticPreset(), preset -> {
        preset.yaw = 180;
        preset.pitch = -10;
        preset.autoFit = true;
        preset.autoCenter = true;
        preset.alpha = 1;
    });

    public static CosmeticPreset armPreset = ObjectUtil.apply(new CosmeticPreset(), preset -> {
        preset.yaw = -30;
        preset.pitch = -30;
        preset.autoFit = true;
        preset.autoCenter = true;
        preset.alpha = 1;
    });

    public static CosmeticPreset petsPreset = ObjectUtil.apply(new CosmeticPreset(), preset -> {
        preset.yaw = -40;
        preset.pitch = -20;
        preset.autoFit = true;
        preset.autoCenter = true;
        preset.padding = 0.15f;
        preset.alpha = 1;
    });

    /**
     * Holds the same values as petsPreset.
     */
    public static CosmeticPreset facePreset = ObjectUtil.apply(new CosmeticPreset(), preset -> {
        preset.yaw = -40;
        preset.pitch = -20;
        preset.autoFit = true;
        preset.autoCenter = true;
        preset.padding = 0.15f;
        preset.alpha = 1;
    });

    public static CosmeticPreset hatPreset = ObjectUtil.apply(new CosmeticPreset(), preset -> {
        preset.yaw = -30;
        preset.pitch = -45;
        preset.autoFit = true;
        preset.autoCenter = true;
        preset.padding = 0.1f;
        preset.alpha = 1;
    });

    /**
     * Auras and shields keep a fixed position at y 16 with scale 0.7 instead of autoFit, and
     * differ only in yaw.
     */
    public static CosmeticPreset aurasPreset = ObjectUtil.apply(new CosmeticPreset(), preset -> {
        preset.fixedPosition = true;
        preset.yaw = -30;
        preset.pitch = -30;
        preset.position.y = 16;
        preset.scale = 0.7f;
        preset.alpha = 1;
    });

    public static CosmeticPreset shieldsPreset = ObjectUtil.apply(new CosmeticPreset(), preset -> {
        preset.fixedPosition = true;
        preset.yaw = -65;
        preset.pitch = -0.0f;
        preset.position.y = 16;
        preset.scale = 0.7f;
        preset.alpha = 1;
    });

    public static CosmeticPreset bootsPreset = ObjectUtil.apply(new CosmeticPreset(), preset -> {
        preset.yaw = -40;
        preset.pitch = -20;
        preset.autoFit = true;
        preset.autoCenter = true;
        preset.padding = 0.05f;
        preset.alpha = 1;
    });

    /**
     * Starts from a clone of wingsPreset, so any wings field not set here carries over. This
     * relies on wingsPreset being declared earlier, because static fields initialise in textual
     * order.
     */
    public static CosmeticPreset backPreset = net.selvotro.feather.ObjectUtil.apply(wingsPreset.clone(), preset -> {
        preset.yaw = 145;
        preset.pitch = -10;
        preset.autoFit = true;
        preset.autoCenter = true;
        preset.padding = 0.15f;
        preset.alpha = 1;
    });

    /**
     * Matches the exact, case-sensitive key; note that the face key is FACE_HEAD. A null name
     * throws NullPointerException from the string switch. An unknown name is logged and yields the
     * cloak preset.
     */
    public static CosmeticPreset presetForName(String preset) {
        switch (preset) {
            case "CLOAK_DEFAULT":
                return cloakPreset.clone();
            case "BACK_DEFAULT":
                return backPreset.clone();
            case "WINGS_DEFAULT":
                return wingsPreset.clone();
            case "AURAS_DEFAULT":
                return aurasPreset.clone();
            case "SHIELDS_DEFAULT":
                return shieldsPreset.clone();
            case "BOOTS_DEFAULT":
                return bootsPreset.clone();
            case "HAT_DEFAULT":
                return hatPreset.clone();
            case "ARMS_DEFAULT":
                return armPreset.clone();
            case "PETS_DEFAULT":
                return petsPreset.clone();
            case "FACE_HEAD":
                return facePreset.clone();
            default:
                Log2.DebugLogger.log("ThumbnailGenerator", "Could not find the {} preset", preset);
                return cloakPreset.clone();
        }
    }

    /**
     * Any type without its own case, including PETS, yields the pets preset, whereas an unknown
     * name in presetForName yields the cloak preset. A null type throws NullPointerException.
     */
    public static CosmeticPreset presetForType(Cosmetic.CosmeticType type) {
        switch (type) {
            case CLOAKS:
                return cloakPreset.clone();
            case BACK:
                return backPreset.clone();
            case WINGS:
                return wingsPreset.clone();
            case AURAS:
                return aurasPreset.clone();
            case SHIELDS:
                return shieldsPreset.clone();
            case BOOTS:
                return bootsPreset.clone();
            case HATS:
                return hatPreset.clone();
            case ARM:
                return armPreset.clone();
            case FACE:
                return facePreset.clone();
            default:
                return petsPreset.clone();
        }
    }

    // Textures
    public static TextureInfo featherBackground = new TextureInfo(FontIds.background, 418, 96);

    /**
     * Returns null for a null or unrecognised name. The match returns the shared featherBackground
     * instance itself, not a copy.
     */
    public static @Nullable TextureInfo backgroundForName(@Nullable String name) {
        if (name == null) return null;

        switch (name) {
            case "FEATHER_BACKGROUND":
                return featherBackground;
            default:
                return null;
        }
    }

}
