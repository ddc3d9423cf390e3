// Stand-in for the game class net.minecraft.class_4225 (intermediary name), the sound engine: opens the default sound device
// and a context on it through OpenAL (LWJGL's OpenAL Soft), as the game's, and makes the sources; the host prints the device
// opened. No game logic beyond that.
package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.lwjgl.openal.EXTEfx;

public class class_4225 {
    private long field_18898;
    private long field_18899;
    public void method_19661() {
        field_18898 = method_20050();
        ALCCapabilities capabilities = ALC.createCapabilities(field_18898);
        field_18899 = ALC10.alcCreateContext(field_18898, (IntBuffer) null);
        ALC10.alcMakeContextCurrent(field_18899);
        AL.createCapabilities(capabilities);
        System.out.println("[host] sound device opened: " + ALC10.alcGetString(field_18898, ALC10.ALC_DEVICE_SPECIFIER)
                + (capabilities.ALC_EXT_EFX ? ", EFX with " + ALC10.alcGetInteger(field_18898, EXTEfx.ALC_MAX_AUXILIARY_SENDS) + " auxiliary sends" : ", no EFX"));
    }
    private static long method_20050() {
        long device = ALC10.alcOpenDevice((ByteBuffer) null);
        if (device == 0L) {
            throw new IllegalStateException("Failed to open OpenAL device");
        }
        return device;
    }
    public class_4224 method_19663() { return class_4224.method_19638(); }
}
