package net.selvotro.feather;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

/**
 * Plays the selected OOF sound when a chat line reports that another player was killed by this
 * player.
 */
public class ServerInfoWatcher extends ServerInfoFeature {
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[a-zA-Z0-9_-]{3,16}$");

    private final class_310 minecraft;
    private Clip clip;
    private String playerName;
    private Pattern killPattern;

    @Inject
    ServerInfoWatcher(@NotNull ServerDetector serverInfoHandler, class_310 minecraft) {
        super(serverInfoHandler);
        this.minecraft = minecraft;
    }

    @Override
    public boolean isSupported() {
        return this.getConfig().oofModEnabled;
    }

    @Override
    public void initialize() {
        this.updateKillPattern();
        MessageListener.RECEIVE_MESSAGE_EVENT.register((MessageListener) message -> {
            if (!this.isAvailable()) {
                return message;
            }
            // The session name can change (account switch), so the pattern follows it.
            if (!this.minecraft.method_1548().method_1676().equals(this.playerName)) {
                this.updateKillPattern();
            }
            final String text = message.getString();
            final String[] words = text.split(" ");
            final String first = words.length > 0 ? words[0] : text.trim();
            // Only lines that start with a player name count; the victim must not be this player.
            final Matcher matcher = this.killPattern.matcher(text);
            if (USERNAME_PATTERN.matcher(first).matches() && matcher.find() && !matcher.group(1).equals(this.playerName)) {
                this.playSound();
            }
            return message;
        });
        this.loadClip();
    }

    /**
     * HypixelModule calls this on every config reload, so a changed sound or volume is picked up.
     */
    @Override
    public void onDisconnect() {
        this.loadClip();
    }

    private void updateKillPattern() {
        this.playerName = this.minecraft.method_1548().method_1676();
        this.killPattern = Pattern.compile("(\\w{1,16}).+ (by|of|to|for|with) (" + this.playerName + ")");
    }

    private void loadClip() {
        this.extractDefaultSound();
        if (this.clip != null) {
            this.clip.close();
        }
        try (AudioInputStream audio = AudioSystem.getAudioInputStream(new File(OofSoundLibrary.SOUND_DIR, this.getConfig().selectedSound))) {
            this.clip = AudioSystem.getClip();
            this.clip.open(audio);
            // volume 0..30 maps to -30..0 dB.
            ((FloatControl) this.clip.getControl(FloatControl.Type.MASTER_GAIN)).setValue(this.getConfig().volume - 30.0F);
        } catch (Exception e) {
            this.clip = null;
            e.printStackTrace();
        }
    }

    private void extractDefaultSound() {
        final File defaultSound = new File(OofSoundLibrary.SOUND_DIR, OofSoundLibrary.DEFAULT_SOUND);
        if (defaultSound.exists()) {
            return;
        }
        OofSoundLibrary.SOUND_DIR.mkdirs();
        try (InputStream in = ServerInfoWatcher.class.getResourceAsStream("/assets/feather/sounds/oof.wav")) {
            if (in != null) {
                Files.copy(in, defaultSound.toPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playSound() {
        if (this.clip != null) {
            this.clip.setFramePosition(0);
            this.clip.start();
        }
    }
}
