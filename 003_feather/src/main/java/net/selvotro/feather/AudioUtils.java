/*
 * Converts and measures 16-bit signed little-endian PCM held in byte arrays. Each sample is two
 * bytes, low byte first; it is read with bytesToShort and written back as the low byte, then the
 * high byte. Gain and stereo panning work one sample at a time. peakDb finds the loudest RMS level
 * among about ten slices of a buffer by calling rmsDb on each slice.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class AudioUtils {

    /**
     * Floor of the decibel range, -127. It is the level reported for silence and the starting
     * maximum in peakDb.
     */
    private static final byte MIN_DB = Byte.MIN_VALUE + 1;
    private static final byte ZERO_BYTE = (byte) 0;

    /**
     * Scales every sample in place, and pcm must have an even length. A gain within 0.001 of 1
     * leaves the buffer untouched.
     */
    public static void applyGain(final byte[] pcm, final float gain) {
        if (Math.abs(gain - 1) < 0.001) {
            return;
        }

        for (int i = 0; i < pcm.length; i += 2) {
            // The value is clamped to the short range before narrowing. For example, sample 20000
            // with gain 2 gives 40000, which is stored as 32767.
            final short val = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, bytesToShort(pcm[i], pcm[i + 1]) * gain));

            pcm[i] = (byte) val;
            pcm[i + 1] = (byte) (val >> 8);
        }
    }

    public static byte[] panStereo(final byte[] pcm, final float leftGain, final float rightGain) {
        // Each mono sample becomes a left/right pair, so the output is twice as long. The sample
        // at byte i lands at bytes 2i to 2i+3.
        final byte[] audio = new byte[pcm.length * 2]; // 1 sample to 2 samples.

        for (int i = 0; i < pcm.length; i += 2) {
            final short mono = bytesToShort(pcm[i], pcm[i + 1]);

            final short left = (short) (mono * leftGain);
            final short right = (short) (mono * rightGain);

            audio[i * 2] = (byte) left;
            audio[i * 2 + 1] = (byte) (left >> 8);

            audio[i * 2 + 2] = (byte) right;
            audio[i * 2 + 3] = (byte) (right >> 8);
        }

        return audio;
    }

    public static double peakDb(final byte[] pcm) {
        double max = MIN_DB;

        // Even block length of about a tenth of the buffer, at least 2. A 960-byte buffer gives
        // 96-byte blocks, and an empty buffer returns -127.
        final int blockSize = Math.max(2, (pcm.length / 10) & ~1);

        for (int i = 0; i < pcm.length; i += blockSize) {
            final double rmsDb = rmsDb(pcm, i, Math.min(i + blockSize, pcm.length));

            if (rmsDb > max) {
                max = rmsDb;
            }
        }

        return max;
    }

    public static double rmsDb(final byte[] pcm, final int start, final int end) {
        double rms = 0;

        for (int i = start; i < end; i += 2) {
            double sample = bytesToShort(pcm[i], pcm[i + 1]) / (double) Short.MAX_VALUE;
            rms += (sample * sample);
        }

        final int samples = (end - start) / 2;
        // Samples were normalised to [-1, 1], so a full-scale block gives rms 1 and 0 dB, and rms
        // 0.1 gives -20 dB. The result is clamped to [-127, 0].
        rms = samples == 0 ? 0 : (rms = Math.sqrt(rms / samples));

        double db;

        if (rms > 0) {
            db = Math.min(Math.max(20 * Math.log10(rms), MIN_DB), 0);
        } else {
            db = MIN_DB;
        }

        // The byte cast drops the fraction, so -20.7 dB comes back as -20.
        return (byte) db;
    }

    public static short bytesToShort(final byte b0, final byte b1) {
        return (short) ((b1 & 0xFF) << 8 | b0 & 0xFF);
    }

    public static byte[] shortToBytes(final short s) {
        return new byte[] { (byte) (s & 0x00FF), (byte) ((s & 0xFF00) >> 8) };
    }

    public static float[] bytesToFloats(byte[] src){
        // ByteBuffer reads big-endian by default, so the reverseBytes below turns each value back
        // into the little-endian sample. Dividing by 32768 then maps it into [-1, 1).
        ShortBuffer sb = ByteBuffer.wrap(src).asShortBuffer();
        short[] shortArray = new short[sb.capacity()];
        sb.get(shortArray);

        float[] dst = new float[shortArray.length];
        for(int i = 0; i < shortArray.length; i++){
            dst[i] = (Short.reverseBytes(shortArray[i])) / 32768.0f;
        }

        return dst;
    }

    public static byte[] floatsToBytes(float[] src){
        short[] shorts = new short[src.length];
        for(int i = 0; i < src.length; i++){
            // Each value is scaled by 32768 and byte-swapped, so the big-endian buffer ends up
            // holding the low byte first.
            shorts[i] = Short.reverseBytes((short) (src[i] * 32768.0f));
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[shorts.length * 2]);
        ShortBuffer shortBuffer = byteBuffer.asShortBuffer();

        shortBuffer.put(shorts);
        return byteBuffer.array();
    }

}
