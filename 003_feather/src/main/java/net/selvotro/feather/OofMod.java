/*
 * Plays a chosen WAV clip when an incoming chat line names some other word-run followed by by, of,
 * to, for or with and then the current player name. init builds the name patterns, registers a
 * message handler and a page-update handler, and loads the clip. tick reloads the clip whenever it
 * is idle. The static soundNames list, set by HypixelSettings.listSounds, lets soundsChanged
 * detect WAV files that were added or removed.
 */
package net.selvotro.feather;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

public class OofMod extends Module2 {
    /**
     * Resolved once when the class loads, from class_310.method_1551().field_1697, so the
     * directory does not follow later changes to that field.
     */
    private static final File soundDir = new File(class_310.method_1551().field_1697, "feather/misc/oofmod");
    public static List<String> soundNames;
    private final class_310 client;
    private final ServiceActions notifier;
    /**
     * Null before the first load or after a failed one; playSound then does nothing.
     */
    private Clip clip;
    private String playerName;
    private Pattern namePattern;
    private Pattern usernamePattern;

    @Inject
    OofMod(@NotNull ServerDetector serverDetector, class_310 client, ServiceActions notifier, String playerName) {
        super(serverDetector);
        this.client = client;
        this.notifier = notifier;
        this.playerName = playerName;
    }

    @Override
    public boolean isEnabled() {
        return getSettings().oofModEnabled;
    }

    @Override
    public void init() {
        updateNamePatterns();

        MessageReceiver.RECEIVE_EVENT.register(message -> {
            if (!canRun()) {
                return message;
            }

            // Rebuilds both patterns when the name from method_1676 no longer equals playerName,
            // so the regex always embeds the current name.
            if (!client.method_1548().method_1676().equals(playerName)) {
                updateNamePatterns();
            }

            String str = message.getString();
            Matcher matcher = namePattern.matcher(str);

            // Example with player "Steve" and the line "Alex was slain by Steve". The first token
            // "Alex" passes the username pattern, and namePattern finds group 1 "Alex", which is
            // not Steve, so the sound plays. A first token like "[VIP]" fails the username check.
            // For input made only of spaces, split returns an empty array, hence the fallback.
            String[] splitStr = str.split(" ");
            String nameStr = splitStr.length > 0 ? splitStr[0] : str.trim();

            if (usernamePattern.matcher(nameStr).matches()) {
                if (matcher.find() && !matcher.group(1).equals(playerName)) {
                    playSound();
                }
            }

            return message;
        });

        PageUpdateListener.EVENT.register(pages -> {
            if (!isEnabled()) {
                return;
            }

            // resetAll is called only when a page named "MODS" is present and the WAV listing
            // differs from the stored snapshot.
            if (pages.stream().anyMatch(entry -> "MODS".equals(entry.name())) && soundsChanged()) {
                notifier.resetAll();
            }
        });

        loadClip();
    }

    private void loadClip() {
        extractDefaultSound();

        // The previous clip is closed before a new one is opened. If anything in the try fails,
        // clip is set to null, so playSound stays silent until a later tick loads successfully.
        if (clip != null) {
            clip.close();
        }

        try (AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(new File(soundDir, getSettings().selectedSound))) {
            clip = AudioSystem.getClip();
            clip.open(audioInputStream);
            ((FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN))
                    .setValue(getSettings().volume - 30.0F);
        } catch (Exception e) {
            clip = null;
            e.printStackTrace();
        }
    }

    @Override
    public void tick() {
        // Reloads every tick while no sound is playing, so a changed selectedSound or volume applies
        // on the next idle tick.
        if (clip != null && clip.isRunning()) {
            return;
        }
        loadClip();
    }

    public static @NotNull List<String> listSounds() {
        // File.list returns null when the directory is missing or cannot be read. In that case the
        // fallback is a mutable list holding only oof.wav.
        String[] names = soundDir.list();

        if (names == null) {
            return new ArrayList<>(Collections.singletonList("oof.wav"));
        }

        // Example: a directory with "a.wav" and "notes.txt" yields ["a.wav", "oof.wav"]. oof.wav
        // is appended last when the directory lacks it.
        List<String> soundNames = Arrays.stream(names)
                .filter(name -> name.endsWith(".wav"))
                .collect(Collectors.toList());

        if (!soundNames.contains("oof.wav")) {
            soundNames.add("oof.wav");
        }

        return soundNames;
    }

    private boolean soundsChanged() {
        // The comparison uses sets, so a change in order or a duplicate entry does not count as a
        // change.
        return !new HashSet<>(listSounds()).equals(new HashSet<>(soundNames));
    }

    private void updateNamePatterns() {
        playerName = client.method_1548().method_1676();

        // Group 1 captures the leading word-run of up to 16 word characters, and group 3 the
        // player name that must follow one of the listed words.
        String messageRegex = "(\\w{1,16}).+ (by|of|to|for|with) (" + playerName + ")";
        String usernameRegex = "^[a-zA-Z0-9_-]{3,16}$";

        this.namePattern = Pattern.compile(messageRegex);
        this.usernamePattern = Pattern.compile(usernameRegex);
    }

    private void extractDefaultSound() {
        File defaultSound = new File(soundDir, "oof.wav");

        // Creates the directory and writes the bundled oof.wav only when the file is absent, so a
        // user's own oof.wav is never overwritten.
        if (!defaultSound.exists()) {
            soundDir.mkdirs();
            Sources.fromText("/assets/feather/sounds/oof.wav")
                    .writeTo(Sources.fromFile(defaultSound).writer());
        }
    }

    private void playSound() {
        if (clip != null) {
            // Rewinds to frame 0 so that each trigger plays the clip from the start, even if it
            // played before.
            clip.setFramePosition(0);
            clip.start();
        }
    }
}
