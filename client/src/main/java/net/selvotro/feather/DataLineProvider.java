/*
 * Chooses and opens Java Sound lines for capture and playback. Names given to setDeviceNames
 * select a mixer by exact name. A null, empty or "Default" name, or a name that no usable mixer
 * matches, falls back to the system default line. Opening closes a line that is already open and
 * reopens it in a fixed format: 24 kHz signed 16-bit little-endian, mono for the microphone and
 * stereo for the speaker. The static lists give the names of mixers that support each line type.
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

import org.jetbrains.annotations.Nullable;

@Singleton
public class DataLineProvider {

    /**
     * Mono, with 2 bytes per frame.
     */
    private static final AudioFormat MIC_FORMAT = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 24_000, 16, 1, 2, 24_000, false);

    /**
     * Two channels and 4 bytes per frame, the layout AudioUtils.panStereo produces.
     */
    private static final AudioFormat SPEAKER_FORMAT = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 24_000, 16, 2, 4, 24_000, false);

    @Nullable
    private String speakerName;

    @Nullable
    private String microphoneName;


    @Inject
    DataLineProvider() {

    }

    public void setDeviceNames(@Nullable final String speakerName, @Nullable final String micName) {
        // Empty strings are stored as null, which the find methods treat as the default device.
        this.speakerName = (speakerName == null || speakerName.isEmpty()) ? null : speakerName;
        this.microphoneName = (micName == null || micName.isEmpty()) ? null : micName;
    }

    // region find data lines

    @Nullable
    private TargetDataLine findMicrophoneLine(@Nullable final String preferredName) {
        if (preferredName != null && !preferredName.equals("Default")) {
            final var microphone = this.findNamedMicrophoneLine(preferredName);

            if (microphone != null) {
                return microphone;
            }
        }

        return this.getDefaultLine(TargetDataLine.class);
    }

    @Nullable
    private SourceDataLine findSpeakerLine(@Nullable final String preferredName) {
        if (preferredName != null && !preferredName.equals("Default")) {
            final var speaker = this.findNamedSpeakerLine(preferredName);

            if (speaker != null) {
                return speaker;
            }
        }

        return this.getDefaultLine(SourceDataLine.class);
    }

    @Nullable
    private <T> T getDefaultLine(final Class<T> lineClass) {
        // A null format lets the default line of this class be returned whatever formats it
        // supports.
        final DataLine.Info info = new DataLine.Info(lineClass, null);

        try {
            return lineClass.cast(AudioSystem.getLine(info));
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    private TargetDataLine findNamedMicrophoneLine(final String name) {
        return this.findNamedLine(TargetDataLine.class, name);
    }

    @Nullable
    private SourceDataLine findNamedSpeakerLine(final String name) {
        return this.findNamedLine(SourceDataLine.class, name);
    }

    @Nullable
    private <T extends Line> T findNamedLine(final Class<T> lineClass, final String name) {
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            final Mixer mixer = AudioSystem.getMixer(info);

            final Line.Info lineInfo = new Line.Info(lineClass);

            // Mixers that cannot supply this line type are skipped before the name is compared.
            if (!mixer.isLineSupported(lineInfo)) {
                continue;
            }

            if (info.getName().equals(name)) {
                final Line line;

                try {
                    line = mixer.getLine(lineInfo);
                } catch (LineUnavailableException e) {
                    // A matching mixer whose line is unavailable is passed over, and later mixers
                    // with the same name are still tried.
                    continue;
                }

                // Guards the unchecked cast to T.
                if (lineClass.isAssignableFrom(line.getClass())) {
                    return (T) line;
                }
            }
        }

        return null;
    }

    // endregion

    // region open data lines

    @Nullable
    public TargetDataLine openMicrophone() {
        TargetDataLine microphone = this.findMicrophoneLine(this.microphoneName);

        if (microphone == null) return null;

        // Closing first means open always applies MIC_FORMAT.
        if (microphone.isOpen()) microphone.close();

        try {
            microphone.open(MIC_FORMAT);
        } catch (LineUnavailableException e) {
            // On failure the error is logged and null is returned, the same result as when no line
            // is found.
            microphone = null;
            Loggers.LOGGER.error("Couldn't access microphone line", e);
        }

        return microphone;
    }

    @Nullable
    public SourceDataLine openSpeaker() {
        SourceDataLine speaker = this.findSpeakerLine(this.speakerName);

        if (speaker == null) return null;

        // Closing first means open always applies SPEAKER_FORMAT.
        if (speaker.isOpen()) speaker.close();

        try {
            speaker.open(SPEAKER_FORMAT);
        } catch (LineUnavailableException e) {
            speaker = null;
            Loggers.LOGGER.error("Couldn't access speaker line", e);
        }

        return speaker;
    }

    // endregion

    // region mixers

    public static List<String> getMicrophoneNames() {
        return listMixerNames(TargetDataLine.class);
    }

    public static List<String> getSpeakerNames() {
        return listMixerNames(SourceDataLine.class);
    }

    private static List<String> listMixerNames(final Class<?> lineClass) {
        final List<String> mixers = new ArrayList<>();

        // Names follow the order of AudioSystem.getMixerInfo. A mixer whose lookup throws
        // IllegalArgumentException is logged and left out.
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            Mixer mixer;
            try {
                mixer = AudioSystem.getMixer(info);

                final Line.Info lineInfo = new Line.Info(lineClass);

                if (mixer.isLineSupported(lineInfo)) {
                    mixers.add(info.getName());
                }
            } catch (IllegalArgumentException e) {
                FeatherLog.FeatherLogger.warnFormatted("DataLineProvider", "Mixer not supported: {}", FeatherLog.stackTrace(e));
            }
        }

        return mixers;
    }

    public String getMicrophoneName() {
        // Null when no name, or an empty name, was set.
        return this.microphoneName;
    }

    public String getSpeakerName() {
        return this.speakerName;
    }

    // endregion

}
