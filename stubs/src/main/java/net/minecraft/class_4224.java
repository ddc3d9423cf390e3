// Stand-in for the game class net.minecraft.class_4224 (intermediary name), a sound source: a plain stand-in written from the
// client's uses of it and the sound system's: an OpenAL source of the sound device (its name, field_18893), made, given its
// sound's data, played and closed as the game's; no game logic beyond that.
package net.minecraft;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.EXTEfx;

public class class_4224 {
    // The source's name in the sound device.
    private final int field_18893;
    class_4224(int pointer) { field_18893 = pointer; }
    // A new source of the device; none when the device has no more.
    static class_4224 method_19638() {
        int pointer = AL10.alGenSources();
        return AL10.alGetError() == AL10.AL_NO_ERROR ? new class_4224(pointer) : null;
    }
    public void method_19642(class_4231 sound) { sound.method_19686().ifPresent(buffer -> AL10.alSourcei(field_18893, AL10.AL_BUFFER, buffer)); }
    public void method_19650() { AL10.alSourcePlay(field_18893); }
    public boolean method_19656() { return AL10.alGetSourcei(field_18893, AL10.AL_SOURCE_STATE) == AL10.AL_STOPPED; }
    public void method_19646() {
        AL10.alSourceStop(field_18893);
        AL10.alDeleteSources(field_18893);
    }
    // The host's print of what the tasks run on the source left: the AL error, if any, and, as OpenAL reads back neither a
    // source's direct filter nor its auxiliary sends (nor a slot's effect), the device's filters, effect slots and effects
    // with their parameters; at the sound system's tick, only where that changed.
    private String hostReported;
    void hostReport(class_1113 sound) {
        int error = AL10.alGetError();
        StringBuilder line = new StringBuilder("[host] sound source " + field_18893 + " of " + sound.method_4775() + ": AL error "
                + (error == AL10.AL_NO_ERROR ? "none" : AL10.alGetString(error)) + "; filters:");
        for (int id = 1; EXTEfx.alIsFilter(id); id++) {
            line.append(' ').append(id).append(EXTEfx.alGetFilteri(id, EXTEfx.AL_FILTER_TYPE) != EXTEfx.AL_FILTER_LOWPASS ? " none"
                    : String.format(java.util.Locale.ROOT, " low-pass gain %.2f gainHF %.2f", EXTEfx.alGetFilterf(id, EXTEfx.AL_LOWPASS_GAIN), EXTEfx.alGetFilterf(id, EXTEfx.AL_LOWPASS_GAINHF)));
        }
        line.append("; effect slots:");
        for (int id = 1; EXTEfx.alIsAuxiliaryEffectSlot(id); id++) {
            line.append(String.format(java.util.Locale.ROOT, " %d gain %.2f", id, EXTEfx.alGetAuxiliaryEffectSlotf(id, EXTEfx.AL_EFFECTSLOT_GAIN)));
        }
        line.append("; effects:");
        for (int id = 1; EXTEfx.alIsEffect(id); id++) {
            line.append(' ').append(id).append(EXTEfx.alGetEffecti(id, EXTEfx.AL_EFFECT_TYPE) != EXTEfx.AL_EFFECT_REVERB ? " none"
                    : String.format(java.util.Locale.ROOT, " reverb decay %.2f reflections %.2f/%.3f late %.2f/%.3f", EXTEfx.alGetEffectf(id, EXTEfx.AL_REVERB_DECAY_TIME),
                    EXTEfx.alGetEffectf(id, EXTEfx.AL_REVERB_REFLECTIONS_GAIN), EXTEfx.alGetEffectf(id, EXTEfx.AL_REVERB_REFLECTIONS_DELAY),
                    EXTEfx.alGetEffectf(id, EXTEfx.AL_REVERB_LATE_REVERB_GAIN), EXTEfx.alGetEffectf(id, EXTEfx.AL_REVERB_LATE_REVERB_DELAY)));
        }
        if (!line.toString().equals(hostReported)) {
            System.out.println(line);
        }
        hostReported = line.toString();
    }
}
