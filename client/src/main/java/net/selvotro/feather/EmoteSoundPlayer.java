/*
 * Plays the WAV file named after an emote's slug from the emotes cosmetics folder, returning the
 * started Clip, or null when the file is missing, lies outside that folder, or fails to load or
 * start.
 */
package net.selvotro.feather;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class EmoteSoundPlayer {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("EmoteSound");

    @Nullable
    public static Clip playEmote(EmoteCategoryRef emote) {
        Path base = CosmeticsInitializer.cosmeticsPath(Cosmetic.CosmeticType.EMOTES).toAbsolutePath().normalize();
        Path file = base.resolve(emote.getSlug() + ".wav").normalize();
        // Both paths are normalized, so a slug such as "../x" or one with a separator resolves to
        // another parent directory and is refused.
        if (!base.equals(file.getParent()) || !Files.isRegularFile(file)) {
            return null;
        }

        Clip clip = null;
        try {
            clip = SoundUtil.loadClip(file.toFile());
            // Closing the line on STOP releases the clip when it finishes or is stopped, without
            // the caller closing it.
            clip.addLineListener(event -> {
                if (event.getType() == LineEvent.Type.STOP) {
                    event.getLine().close();
                }
            });

            clip.start();
            return clip;
        } catch (Exception e) {
            // A clip that loaded but failed afterwards is closed before logging.
            if (clip != null) {
                clip.close();
            }

            LOGGER.error("Unable to play emote sound: " + file, e);
            return null;
        }
    }
}
