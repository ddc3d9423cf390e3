package net.selvotro.feather;

import net.minecraft.class_310;

/**
 * Helper class to check shader mod state
 */
public final class VoiceStatusHelper {

    /**
     * The class is static-only. Any instantiation, even reflective, throws.
     */
    private VoiceStatusHelper() {
        throw new AssertionError();
    }

    /**
     * Checks if a shader pack is in use through Iris or OptiFine while a world is loaded
     */
    public static boolean isVoiceChatActive() {
        // With no world loaded, this answers false without querying Iris or OptiFine.
        if (class_310.method_1551().field_1687 == null) {
            return false;
        }
        return (IrisCompat.isIrisPresent() && IrisCompat.IrisApiBridge.isShaderPackInUse()) ||
                (OptiFineMod.isOptifineDetected() && OptiFineMod.hasShaderPack());
    }

    /**
     * Checks if Iris or OptiFine is present
     */
    public static boolean isFeatherRunning() {
        return IrisCompat.isIrisPresent() || OptiFineMod.isOptifineDetected();
    }
}
