package net.selvotro.feather;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

/**
 * The sound files the OOF feature can play: every .wav in the oofmod folder, plus the default
 * oof.wav.
 */
public final class OofSoundLibrary {
    static final File SOUND_DIR = new File(class_310.method_1551().field_1697, "feather/misc/oofmod");
    static final String DEFAULT_SOUND = "oof.wav";

    /**
     * The names from the last load; null until the first load.
     */
    public static List<String> soundNames;

    private OofSoundLibrary() {
    }

    public static @NotNull List<String> loadSoundNames() {
        String[] names = SOUND_DIR.list();
        // A missing or unreadable folder still offers the default sound.
        if (names == null) {
            return new ArrayList<>(Collections.singletonList(DEFAULT_SOUND));
        }
        List<String> sounds = Arrays.stream(names)
                .filter(name -> name.endsWith(".wav"))
                .collect(Collectors.toList());
        if (!sounds.contains(DEFAULT_SOUND)) {
            sounds.add(DEFAULT_SOUND);
        }
        return sounds;
    }
}
