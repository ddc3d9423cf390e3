/*
 * Picks, per audio frame, the voice join policy to report, or null. isSpeaking keeps the last
 * loud-frame time between calls, so frames should arrive in capture order.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VoiceActivityGate {
    private static final long HOLD_MS = 100;

    private final class_310 minecraft;

    @NotNull
    private final Provider<VoiceModule> voiceSettings;

    /**
     * -1 means no loud frame yet; the gap from it then far exceeds HOLD_MS, so quiet frames read
     * as silent.
     */
    private long lastSpeakingMs = -1;

    @Inject
    VoiceActivityGate(final class_310 minecraft, @NotNull final Provider<VoiceModule> voice) {
        this.minecraft = minecraft;
        this.voiceSettings = voice;
    }


    @Nullable
    public VoiceProto.JoinPolicy currentMode(final byte[] data) {
        // OFF is checked before the speech test, so lastSpeakingMs is not updated while activation
        // is off.
        if (this.voiceSettings.get().getConfig().voiceActivationType == VoiceModule.VoiceConfig.VoiceActivationType.OFF) {
            return null;
        }

        if (!this.minecraft.method_1569()) {
            return null;
        }

        if (!this.isSpeaking(data)) {
            return null;
        }

        switch (this.voiceSettings.get().getConfig().voiceActivationType) {
            case PROXIMITY:
                return VoiceProto.JoinPolicy.PROXIMITY;
            case PARTY:
                return VoiceProto.JoinPolicy.PARTY;
            default:
                return null;
        }
    }

    private boolean isSpeaking(final byte[] data) {
        final long currentTime = System.currentTimeMillis();
        final double volume = AudioUtils.peakDb(data);

        if (volume > this.voiceSettings.get().getConfig().voiceActivationThreshold) {
            this.lastSpeakingMs = currentTime;
            return true;
        }

        // Quiet frames still count as speech for HOLD_MS after a loud one: loud at 1000 ms, quiet
        // at 1080 gives 80 < 100, true; at 1100, false.
        return currentTime - this.lastSpeakingMs < HOLD_MS;
    }
}
