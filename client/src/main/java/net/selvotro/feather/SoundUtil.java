/*
 * Loads audio files into javax.sound Clips and plays class_3414 sound events through
 * class_310.method_1551().method_1483(). playSound builds its class_1109 with the static factory
 * method_4758. playSoundAtListener builds one directly, using values read from the listener that
 * the sound engine holds, obtained through accessor casts.
 */
package net.selvotro.feather;

import java.io.File;
import java.util.Random;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import net.selvotro.feather.mixin.core.SoundEngineAccessor;
import net.selvotro.feather.mixin.core.SoundManagerAccessor;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4227;
import net.minecraft.class_5819;

public class SoundUtil {

    /**
     * If opening the stream or the clip throws, a clip already obtained is closed before the
     * exception is rethrown; the stream is always closed by try-with-resources.
     */
    public static Clip loadClip(File file) throws Exception {
        Clip clip = null;
        try {
            try (AudioInputStream audio = AudioSystem.getAudioInputStream(file)) {
                clip = AudioSystem.getClip();
                clip.open(audio);
            }
            return clip;
        } catch (Exception e) {
            if (clip != null) {
                clip.close();
            }

            throw e;
        }
    }

    public static void playSoundAtListener(class_3414 soundEvent, float volume) {
        // The listener is reached by casting through SoundManagerAccessor and then
        // SoundEngineAccessor.
        class_4227 listener = ((SoundEngineAccessor) ((SoundManagerAccessor) class_310.method_1551()
                .method_1483()).getSoundEngine()).getListener();


        // Each call seeds class_5819.method_43049 with a new random long; the last three arguments
        // are fields of listener.method_55585().comp_2165().
        class_1109 simpleSoundInstance = new class_1109(
                soundEvent,
                class_3419.field_15248,
                volume,
                1.0F,
                class_5819.method_43049(new Random().nextLong()),
                listener.method_55585().comp_2165().field_1352,
                listener.method_55585().comp_2165().field_1351,
                listener.method_55585().comp_2165().field_1350
        );


        class_310.method_1551().method_1483().method_4873(simpleSoundInstance);
    }

    public static void playSound(class_3414 soundEvent, float volume) {
        class_1109 simpleSoundInstance = class_1109.method_4758(soundEvent, volume);
        class_310.method_1551().method_1483().method_4873(simpleSoundInstance);
    }

    public static void playUiClick() {
        // Plays class_3417.field_15015 at volume 1 through playSound.
        SoundUtil.playSound(class_3417.field_15015.comp_349(), 1);
    }

}
