/*
 * Finds and opens Java Sound lines for the configured speaker and microphone. Names set through
 * setDeviceNames pick a mixer by exact name, while null, empty, Default, or a name that yields no
 * usable line falls back to the system default line. openSpeaker and openMicrophone return a
 * freshly opened line, or null when no line exists or opening fails, so callers must handle null.
 * The static list methods report the names of mixers that support each line type.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@Singleton
public class AudioLineProvider {

    private static final Logger LOGGER = DevLog.getLogger("DataLineProvider");
    /**
     * Both formats are 24 kHz signed 16-bit little-endian PCM; a mono frame is 2 bytes and a
     * stereo frame 4, so one second of stereo output is 96000 bytes.
     */
    private static final AudioFormat MONO_FORMAT = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 24000.0F, 16, 1, 2, 24000.0F, false);
    private static final AudioFormat STEREO_FORMAT = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 24000.0F, 16, 2, 4, 24000.0F, false);

    private @Nullable String speakerName;
    private @Nullable String microphoneName;

    @Inject
    AudioLineProvider() {
    }

    public void setDeviceNames(@Nullable String speakerName, @Nullable String microphoneName) {
        // Empty strings are stored as null so they take the same default-line path as no name at
        // all.
        this.speakerName = speakerName == null || speakerName.isEmpty() ? null : speakerName;
        this.microphoneName = microphoneName == null || microphoneName.isEmpty() ? null : microphoneName;
    }

    private @Nullable TargetDataLine findMicrophoneLine(@Nullable String microphoneName) {
        TargetDataLine microphoneLine = null;
        if (microphoneName != null && !microphoneName.equals("Default")) {
            microphoneLine = findTargetLineByName(microphoneName);
        }

        if (microphoneLine == null) {
            microphoneLine = getDefaultLine(TargetDataLine.class);
        }

        return microphoneLine;
    }

    private @Nullable SourceDataLine findSpeakerLine(@Nullable String speakerName) {
        SourceDataLine speakerLine = null;
        if (speakerName != null && !speakerName.equals("Default")) {
            speakerLine = findSourceLineByName(speakerName);
        }

        if (speakerLine == null) {
            speakerLine = getDefaultLine(SourceDataLine.class);
        }

        return speakerLine;

    }

    /**
     * Any exception while getting the line, not only an unavailable line, yields null.
     */
    private <T> @Nullable T getDefaultLine(Class<T> type) {
        DataLine.Info info = new DataLine.Info(type, null);
        try {
            return type.cast(AudioSystem.getLine(info));
        } catch (Exception e) {
            return null;
        }
    }

    private @Nullable TargetDataLine findTargetLineByName(String name) {
        return findLineByName(TargetDataLine.class, name);
    }

    private @Nullable SourceDataLine findSourceLineByName(String name) {
        return findLineByName(SourceDataLine.class, name);
    }

    /**
     * Returns the line of the first mixer whose name matches exactly and which supports the type;
     * an unavailable line moves on to the next mixer, and no match returns null.
     */
    private <T extends Line> @Nullable T findLineByName(Class<T> type, String name) {
        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            final Mixer mixer = AudioSystem.getMixer(mixerInfo);
            Line.Info lineInfo = new Line.Info(type);
            if (mixer.isLineSupported(lineInfo)) {
                if (mixerInfo.getName().equals(name)) {
                    Line line;

                    try {
                        line = mixer.getLine(lineInfo);
                    } catch (LineUnavailableException e) {
                        continue;
                    }

                    if (type.isAssignableFrom(line.getClass())) {
                        return (T) line;
                    }
                }
            }
        }
        return null;
    }

    public @Nullable TargetDataLine openMicrophone() {
        TargetDataLine line = findMicrophoneLine(microphoneName);
        if (line != null) {
            // A line still open from earlier use is closed first, so the open below applies
            // MONO_FORMAT.
            if (line.isOpen()) {
                line.close();
            }

            try {
                line.open(MONO_FORMAT);
            } catch (LineUnavailableException e) {
                LOGGER.error("Couldn't access microphone line", e);
                // On failure the error is logged and null is returned, as in the no-device case.
                line = null;
            }
        }

        return line;
    }

    public @Nullable SourceDataLine openSpeaker() {
        SourceDataLine line = findSpeakerLine(speakerName);
        if (line != null) {
            // Same close-then-open sequence as the microphone, using the stereo format.
            if (line.isOpen()) {
                line.close();
            }

            try {
                line.open(STEREO_FORMAT);
            } catch (LineUnavailableException e) {
                LOGGER.error("Couldn't access speaker line", e);
                line = null;
            }
        }
        return line;
    }

    public static List<String> listMicrophones() {
        return listMixers(TargetDataLine.class);
    }

    public static List<String> listSpeakers() {
        return listMixers(SourceDataLine.class);
    }

    @SuppressWarnings("ConstantConditions")
    private static List<String> listMixers(Class<?> targetDataLineClass) {
        List<String> mixerNames = new ArrayList<>();
        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            try {
                // A mixer that rejects the query with IllegalArgumentException is logged and left
                // out, and the remaining mixers are still listed.
                if (AudioSystem.getMixer(mixerInfo).isLineSupported(new Line.Info(targetDataLineClass))) {
                    mixerNames.add(mixerInfo.getName());
                }
            } catch (IllegalArgumentException e) {
                LOGGER.warn("Mixer not supported: {}", DevLog.stackTraceOf(e));
            }
        }
        return mixerNames;
    }

    /**
     * Both getters return null when no name was set or the name was empty.
     */
    public String getMicrophoneName() {
        return microphoneName;
    }

    public String getSpeakerName() {
        return speakerName;
    }
}
