package net.selvotro.feather;

import java.io.IOException;

import net.selvotro.vendor.javax.inject.Inject;

/**
 * Peak limiter for audio byte streams: keeps every sample under a fixed ceiling. Runs after
 * {@link AudioCompressor} (lower size), so it only catches the peaks the compressor lets through.
 */
public class AudioLimiter implements ByteProcessor {

    private static final float CEILING = 0.89125094f; // -1 dBFS
    /**
     * Per-sample recovery of the gain toward 1; at 24000 Hz about 50 ms to recover most of a cut.
     */
    private static final float RELEASE = 0.001f;

    // Carried between calls, so consecutive buffers continue one stream.
    private float gain = 1f;

    @Inject
    AudioLimiter() {
    }

    @Override
    public byte[] process(byte[] buf) {
        float[] samples = AudioUtils.bytesToFloats(buf);
        for (int i = 0; i < samples.length; i++) {
            final float peak = Math.abs(samples[i]);
            // The cut is instant, the recovery gradual.
            if (peak * this.gain > CEILING) {
                this.gain = CEILING / peak;
            } else {
                this.gain += (1f - this.gain) * RELEASE;
            }
            samples[i] *= this.gain;
        }
        return AudioUtils.floatsToBytes(samples);
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public void close() throws IOException {

    }
}
