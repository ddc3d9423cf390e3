// Stand-in for a sound device, which the machine the host runs on need not have: one mixer ("Host Audio") that the
// JDK's sound API finds through its own service interface (javax.sound.sampled.spi.MixerProvider, named in
// META-INF/services), with an output line (SourceDataLine) and an input line (TargetDataLine) of 16-bit PCM, each with a
// master gain. The output line buffers what is written and plays it out at the format's rate while started; stopping
// it prints how much it played. The input line records at the format's rate from a device that hears nothing: silence.
// A clip line (Clip) holds a whole sound; started, it plays it out through the device from its position and stops.
package audio;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public final class HostMixerProvider extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Host Audio", "host", "The host's sound device stand-in", "1.0") {
    };
    private static final AudioFormat[] FORMATS = {
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED,
                    AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false)};
    static final DataLine.Info OUTPUT = new DataLine.Info(SourceDataLine.class, FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    static final DataLine.Info INPUT = new DataLine.Info(TargetDataLine.class, FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    /** A clip takes 16-bit PCM of either byte order (AudioSystem.getClip asks for big-endian). */
    static final DataLine.Info CLIP = new DataLine.Info(Clip.class, new AudioFormat[] {FORMATS[0],
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED,
                    AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true)}, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    private static final HostMixer MIXER = new HostMixer();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(INFO)) {
            return MIXER;
        }
        throw new IllegalArgumentException("No mixer " + info);
    }

    /** The device: it gives out a new output or input line on each request. */
    static final class HostMixer implements Mixer {
        private boolean open;

        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] {OUTPUT, CLIP}; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[] {INPUT}; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return info.matches(OUTPUT) || info.matches(CLIP) ? getSourceLineInfo() : new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return info.matches(INPUT) ? getTargetLineInfo() : new Line.Info[0]; }
        public boolean isLineSupported(Line.Info info) { return info.matches(OUTPUT) || info.matches(INPUT) || info.matches(CLIP); }

        public Line getLine(Line.Info info) {
            if (info.matches(OUTPUT)) {
                return new HostLine(OUTPUT);
            }
            if (info.matches(INPUT)) {
                return new HostLine(INPUT);
            }
            if (info.matches(CLIP)) {
                return new HostClip();
            }
            throw new IllegalArgumentException("No line " + info + " on " + INFO.getName());
        }

        public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("Lines are not synchronized"); }
        public void unsynchronize(Line[] lines) { }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() { open = true; }
        public void close() { open = false; }
        public boolean isOpen() { return open; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("No control " + control); }
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }

    /**
     * A line of the device, output or input by its info. Output: written bytes wait in the buffer and are played at the
     * format's byte rate while the line runs. Input: a read waits as long as recording its bytes takes and gives silence.
     */
    static class HostLine implements SourceDataLine, TargetDataLine {
        private final DataLine.Info info;
        private final boolean output;
        private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80.0F, 6.0206F, 0.01F, -1, 0.0F, "dB") {
        };
        private final List<LineListener> listeners = new ArrayList<>();
        private AudioFormat format;
        private int bufferSize;
        private volatile boolean open;
        private volatile boolean running;
        /** Output: bytes written and not yet played; both: bytes played or recorded, and those last printed. */
        private long queued;
        private long done;
        private long reported;
        private long clock;

        HostLine(DataLine.Info info) {
            this.info = info;
            this.output = info != INPUT;
        }

        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            // Half a second of the format unless asked for, whole frames.
            int frame = Math.max(1, format.getFrameSize());
            this.bufferSize = (bufferSize > 0 ? bufferSize : (int) (byteRate() / 2)) / frame * frame;
            this.queued = this.done = this.reported = 0;
            this.open = true;
            event(LineEvent.Type.OPEN);
        }

        public void open(AudioFormat format) { open(format, AudioSystem.NOT_SPECIFIED); }
        public void open() { open(new AudioFormat(24000, 16, 1, true, false)); }

        public void close() {
            stop();
            open = false;
            event(LineEvent.Type.CLOSE);
        }

        public synchronized void start() {
            if (open && !running) {
                clock = System.nanoTime();
                running = true;
                event(LineEvent.Type.START);
            }
        }

        public synchronized void stop() {
            if (!running) {
                return;
            }
            advance();
            running = false;
            if (output && done > reported) {
                System.out.printf("[audio] %s %s played %d bytes (%d ms of %s)%n", INFO.getName(), info == CLIP ? "clip" : "output", done - reported,
                        (long) ((done - reported) * 1000 / byteRate()), format);
            }
            reported = done;
            event(LineEvent.Type.STOP);
        }

        /** Output: what the time since the last look let the line play. */
        private synchronized void advance() {
            long now = System.nanoTime();
            if (running) {
                long playable = Math.min(queued, (long) ((now - clock) * byteRate() / 1e9));
                queued -= playable;
                done += playable;
            }
            clock = now;
        }

        private double byteRate() {
            return Math.max(1.0F, format.getFrameRate()) * Math.max(1, format.getFrameSize());
        }

        public int write(byte[] bytes, int offset, int length) {
            int written = 0;
            while (written < length && open) {
                int space;
                synchronized (this) {
                    advance();
                    space = (int) Math.min(length - written, bufferSize - queued);
                    queued += Math.max(0, space);
                }
                if (space > 0) {
                    written += space;
                } else {
                    pause(1);
                }
            }
            return written;
        }

        public int read(byte[] bytes, int offset, int length) {
            if (!open || !running) {
                return 0;
            }
            pause((long) (length * 1000 / byteRate()));
            java.util.Arrays.fill(bytes, offset, offset + length, (byte) 0);
            synchronized (this) {
                done += length;
            }
            return length;
        }

        private static void pause(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        public void drain() {
            while (output && running && open) {
                synchronized (this) {
                    advance();
                    if (queued == 0) {
                        return;
                    }
                }
                pause(1);
            }
        }

        public synchronized void flush() { queued = 0; }
        public boolean isRunning() { return running; }
        public boolean isActive() { return running; }
        public AudioFormat getFormat() { return format; }
        public int getBufferSize() { return bufferSize; }

        public synchronized int available() {
            advance();
            return output ? (int) (bufferSize - queued) : 0;
        }

        public int getFramePosition() { return (int) getLongFramePosition(); }
        public synchronized long getLongFramePosition() { return format == null ? 0 : done / Math.max(1, format.getFrameSize()); }
        public long getMicrosecondPosition() { return format == null ? 0 : (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public Line.Info getLineInfo() { return info; }
        public boolean isOpen() { return open; }
        public Control[] getControls() { return new Control[] {gain}; }
        public boolean isControlSupported(Control.Type control) { return control == FloatControl.Type.MASTER_GAIN; }

        public Control getControl(Control.Type control) {
            if (!isControlSupported(control)) {
                throw new IllegalArgumentException("No control " + control);
            }
            return gain;
        }

        public void addLineListener(LineListener listener) { listeners.add(listener); }
        public void removeLineListener(LineListener listener) { listeners.remove(listener); }

        private void event(LineEvent.Type type) {
            for (LineListener listener : List.copyOf(listeners)) {
                listener.update(new LineEvent(this, type, getLongFramePosition()));
            }
        }
    }

    /**
     * A clip: the sound it is opened with, held whole as the output's buffer. Started, it writes the sound from its frame
     * position into the device and, once that has played, stops (a STOP event), as a clip ends at its last frame.
     */
    static final class HostClip extends HostLine implements Clip {
        private byte[] sound = new byte[0];
        private int frame;

        HostClip() {
            super(CLIP);
        }

        public void open(AudioFormat format, byte[] data, int offset, int length) {
            open(format, Math.max(1, length));
            this.sound = java.util.Arrays.copyOfRange(data, offset, offset + length);
            this.frame = 0;
        }

        public void open(AudioInputStream stream) throws java.io.IOException {
            byte[] data = stream.readAllBytes();
            open(stream.getFormat(), data, 0, data.length);
        }

        @Override
        public synchronized void start() {
            if (!isOpen() || isRunning()) {
                return;
            }
            super.start();
            int from = Math.min(this.sound.length, this.frame * Math.max(1, getFormat().getFrameSize()));
            write(this.sound, from, this.sound.length - from);
            this.frame = getFrameLength();
            Thread.ofVirtual().start(() -> {
                drain();
                stop();
            });
        }

        public int getFrameLength() { return isOpen() ? this.sound.length / Math.max(1, getFormat().getFrameSize()) : AudioSystem.NOT_SPECIFIED; }
        public long getMicrosecondLength() { return isOpen() ? (long) (getFrameLength() * 1e6 / getFormat().getFrameRate()) : AudioSystem.NOT_SPECIFIED; }
        public void setFramePosition(int frames) { this.frame = Math.max(0, frames); }
        public void setMicrosecondPosition(long microseconds) { setFramePosition((int) (microseconds * getFormat().getFrameRate() / 1e6)); }
        public void setLoopPoints(int start, int end) { throw new IllegalArgumentException("Host Audio's clips play once"); }
        public void loop(int count) { throw new IllegalArgumentException("Host Audio's clips play once"); }
    }
}
