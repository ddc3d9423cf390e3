package net.selvotro.feather;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the options file's lines across a save by a game that does not know them: keys the save
 * dropped are written back, and the file keeps the highest data version it was read with, so a
 * newer game does not upgrade the options a second time.
 */
public final class OptionsKeyKeeper {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("OptionsKeyKeeper");
    private static final String VERSION_KEY = "version";

    private OptionsKeyKeeper() {
    }

    /**
     * The {@code version:} value of the file, or 0 when the file, the line or the number is missing.
     */
    public static int readVersion(File file) {
        List<String> lines = readLines(file);
        if (lines == null) {
            return 0;
        }
        for (String line : lines) {
            if (VERSION_KEY.equals(keyOf(line))) {
                return readNumber(line);
            }
        }
        return 0;
    }

    /**
     * The file's lines, or null when it does not exist or cannot be read.
     */
    @Nullable
    public static List<String> readLines(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Could not read {}", file, e);
            return null;
        }
    }

    /**
     * Appends the lines of {@code previous} whose key the saved file no longer holds, and raises the
     * saved version line to {@code version} when it is lower.
     */
    public static void restoreDroppedLines(File file, @Nullable List<String> previous, int version) {
        List<String> saved = readLines(file);
        if (previous == null || saved == null) {
            return;
        }
        Set<String> keys = new HashSet<>();
        List<String> result = new ArrayList<>(saved.size());
        for (String line : saved) {
            String key = keyOf(line);
            keys.add(key);
            if (VERSION_KEY.equals(key) && version > readNumber(line)) {
                line = VERSION_KEY + ":" + version;
            }
            result.add(line);
        }
        boolean changed = !result.equals(saved);
        for (String line : previous) {
            String key = keyOf(line);
            if (key != null && keys.add(key)) {
                result.add(line);
                changed = true;
            }
        }
        if (!changed) {
            return;
        }
        try {
            Files.write(file.toPath(), result, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Could not restore dropped options in {}", file, e);
        }
    }

    @Nullable
    private static String keyOf(String line) {
        int colon = line.indexOf(':');
        return colon <= 0 ? null : line.substring(0, colon);
    }

    private static int readNumber(String line) {
        try {
            return Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
