/*
 * Builds one VoiceUserSettings preset per cosmetic kind when the class loads, each by passing a
 * new instance and a field-setting lambda to Functions.tap. Callers look presets up by a string
 * name or by a CosmeticItem.CosmeticType, and both lookups return clone() of the matching static
 * preset rather than the field itself. backgroundByName maps a name to the single shared
 * ParentWidget, and this lookup returns the instance with no clone.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public class CosmeticPresets {

    /**
     * The only preset that sets all three position coordinates, and the only one that keeps yaw at
     * 0.
     */
    public static VoiceUserSettings cloakPreset = Functions.tap(new VoiceUserSettings(), preset -> {
        preset.position.x = 0;
        preset.position.y = 16;
        preset.position.z = 3;
        preset.scale = 1.4f;
        preset.offsetX = 145f;
        preset.offsetY = -10f;
        preset.yaw = 0;
    });
    /**
     * Also the base for backPreset, which clones it.
     */
    public static VoiceUserSettings wingsPreset = Functions.tap(new VoiceUserSettings(), preset -> {
        preset.offsetX = 180f;
        preset.offsetY = -10f;
        preset.enabled = true;
        preset.showNametag = true;
        preset.yaw = 1;
    });
    public static VoiceUserSettings armsPreset = Functions.tap(new VoiceUserSettings(), preset -> {
        preset.offsetX = -30f;
        preset.offsetY = -30f;
        preset.enabled = true;
        preset.showNametag = true;
        preset.yaw = 1;
    });
    public static VoiceUserSettings petsPreset = Functions.tap(new VoiceUserSettings(), preset -> {
        preset.offsetX = -40f;
        preset.offsetY = -20f;
        preset.enabled = true;
        preset.showNametag = true;
        preset.volume = 0.15f;
        preset.yaw = 1;
    });
    /**
     * Sets the same values as petsPreset.
     */
    public static VoiceUserSettings faceHeadPreset = Functions.tap(new VoiceUserSettings(), preset -> {
        preset.offsetX = -40f;
        preset.offsetY = -20f;
        preset.enabled = true;
        preset.showNametag = true;
        preset.volume = 0.15f;
        preset.yaw = 1;
    });
    public static VoiceUserSettings hatPreset = Functions.tap(new VoiceUserSettings(), preset -> {
        preset.offsetX = -30f;
        preset.offsetY = -45f;
        preset.enabled = true;
        preset.showNametag = true;
        preset.volume = 0.1f;
        preset.yaw = 1;
    });
    /**
     * Muted, with position.y 16 and scale 0.7, the same as shieldsPreset apart from the offsets.
     */
    public static VoiceUserSettings aurasPreset = Functions.tap(new VoiceUserSettings(), preset -> {
        preset.muted = true;
        preset.offsetX = -30f;
        preset.offsetY = -30f;
        preset.position.y = 16;
        preset.scale = 0.7f;
        preset.yaw = 1;
    });
    public static VoiceUserSettings shieldsPreset = Functions.tap(new VoiceUserSettings(), preset -> {
        preset.muted = true;
        preset.offsetX = -65f;
        preset.offsetY = -0f;
        preset.position.y = 16;
        preset.scale = 0.7f;
        preset.yaw = 1;
    });
    public static VoiceUserSettings bootsPreset = Functions.tap(new VoiceUserSettings(), preset -> {
        preset.offsetX = -40f;
        preset.offsetY = -20f;
        preset.enabled = true;
        preset.showNametag = true;
        preset.volume = 0.05f;
        preset.yaw = 1;
    });
    /**
     * Starts from wingsPreset.clone() rather than a new instance, then sets every field
     * wingsPreset set, plus a volume of 0.15.
     */
    public static VoiceUserSettings backPreset = Functions.tap(wingsPreset.clone(), preset -> {
        preset.offsetX = 145f;
        preset.offsetY = -10f;
        preset.enabled = true;
        preset.showNametag = true;
        preset.volume = 0.15f;
        preset.yaw = 1;
    });

    /**
     * Names need an exact match, and the face preset is "FACE_HEAD" with no _DEFAULT suffix. An
     * unknown name logs an error and falls back to cloakPreset. A null name throws
     * NullPointerException, since switch on a null String does.
     */
    public static VoiceUserSettings presetByName(String presetName) {
        switch (presetName) {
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
                return armsPreset.clone();
            case "PETS_DEFAULT":
                return petsPreset.clone();
            case "FACE_HEAD":
                return faceHeadPreset.clone();
            default:
                FeatherLog.FeatherLogger.errorFormatted("ThumbnailGenerator", "Could not find the {} preset", presetName);
                return cloakPreset.clone();
        }
    }

    /**
     * PETS and any type not listed get petsPreset through the default branch. A null type throws
     * NullPointerException from the enum switch.
     */
    public static VoiceUserSettings presetOf(CosmeticItem.CosmeticType cosmetic) {
        switch (cosmetic) {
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
                return armsPreset.clone();
            case FACE:
                return faceHeadPreset.clone();
            default:
                return petsPreset.clone();
        }
    }

    public static ParentWidget featherBackground = new ParentWidget(UiResources.LOGO_TEXTURE, 418, 96);;

    /**
     * The null check must come before the switch, which would throw on null. Only
     * "FEATHER_BACKGROUND" matches; any other name gives null.
     */
    public static @Nullable ParentWidget backgroundByName(@Nullable String backgroundName) {
        if(backgroundName == null) return null;
        switch (backgroundName) {
            case "FEATHER_BACKGROUND":
                return featherBackground;
            default:
                return null;
        }

    }

}
