// Stand-in for the game class net.minecraft.class_4231 (intermediary name), a sound's data: a plain stand-in holding its samples,
// put into an OpenAL buffer of the sound device when first asked, as the game's; no game logic beyond that.
package net.minecraft;

import java.nio.ByteBuffer;
import java.util.OptionalInt;
import javax.sound.sampled.AudioFormat;
import org.lwjgl.openal.AL10;

public class class_4231 {
    private final ByteBuffer field_18916;
    private final AudioFormat field_18917;
    private boolean field_18918;
    private int field_18919;
    public class_4231(ByteBuffer sample, AudioFormat format) { field_18916 = sample; field_18917 = format; }
    // The buffer's name (16-bit mono or stereo samples).
    public OptionalInt method_19686() {
        if (!field_18918) {
            field_18919 = AL10.alGenBuffers();
            AL10.alBufferData(field_18919, field_18917.getChannels() == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16, field_18916, (int) field_18917.getSampleRate());
            field_18918 = true;
        }
        return OptionalInt.of(field_18919);
    }
}
