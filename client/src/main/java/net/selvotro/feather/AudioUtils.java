/*
 * Static helpers for 16-bit little-endian PCM held in byte arrays: gain, mono-to-stereo panning,
 * level measurement in dBFS, and conversion between bytes, shorts and floats. Samples are read as
 * byte pairs, low byte first.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class AudioUtils {

    private static final byte MIN_DB = -127;
    private static final byte SILENCE = 0;

    public static void applyGain(byte[] data, float gain) {
        // Gains within 0.001 of 1 leave the data untouched; other gains scale in place and clamp,
        // so 20000 times 2 gives 32767.
        if (Math.abs(gain - 1.0) < 0.001) {
            return;
        }
        for (int i = 0; i < data.length; i += 2) {
            byte lowByte = data[i];
            byte highByte = data[i + 1];
            short sample = toSample(lowByte, highByte);
            sample = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample * gain));
            data[i] = (byte) sample;
            data[i + 1] = (byte) (sample >> 8);
        }
    }

    public static byte[] panStereo(byte[] data, float left, float right) {
        // The output interleaves left and right for each sample, so input bytes i and i+1 become
        // output bytes 2i to 2i+3.
        byte[] result = new byte[data.length * 2];
        for (int i = 0; i < data.length; i += 2) {
            byte lowByte = data[i];
            byte highByte = data[i + 1];
            short sample = toSample(lowByte, highByte);
            short leftSample = (short) (sample * left);
            short rightSample = (short) (sample * right);
            result[i * 2] = (byte) leftSample;
            result[i * 2 + 1] = (byte) (leftSample >> 8);
            result[i * 2 + 2] = (byte) rightSample;
            result[i * 2 + 3] = (byte) (rightSample >> 8);
        }
        return result;
    }

    public static double peakDb(byte[] bytes) {
        double peakDbfs = MIN_DB;

        final int granularity = 10;
        // The range is split into segments a tenth of its length, and the loudest segment's RMS
        // level is returned; 960 bytes give ten 96-byte segments.
        int weightedSegmentSize = bytes.length / granularity;

        for(int i = 0; i < bytes.length; i += weightedSegmentSize) {
            double dbfs = rmsDb(bytes, i, Math.min(i + weightedSegmentSize, bytes.length));
            if(dbfs > peakDbfs) {
                peakDbfs = dbfs;
            }
        }

        return (byte) peakDbfs;
    }

    /**
     * Returns the RMS level of the given byte range in dBFS, clamped to [-127, 0].
     */
    public static double rmsDb(byte[] bytes, int start, int end) {
        double sumSquare = 0;
        for (int i = start; i < end; i += 2) {
            short sample = toSample(bytes[i], bytes[i + 1]);

            double sampleD = sample / (double) Short.MAX_VALUE;
            sumSquare += sampleD * sampleD;
        }

        int numSamples = (end - start) / 2;
        double rms = numSamples == 0 ? 0 : Math.sqrt(sumSquare / numSamples);

        // Full-scale samples give rms 1 and 0 dB; samples of 16384 give about -6.02 dB, which the
        // byte cast truncates to -6, and silence maps to -127.
        double dbfs = rms > 0 ? Math.min(Math.max(20 * Math.log10(rms), MIN_DB), 0) : MIN_DB;
        return (byte) dbfs;
    }

    /**
     * Converts two bytes to a little-endian signed 16bit value
     */
    public static short toSample(byte lowByte, byte highByte) {
        // Masking with 0xFF stops sign extension; low 0xFF with high 0x7F gives 32767, and low
        // 0x00 with high 0x80 gives -32768.
        return (short) (((highByte & 0xFF) << 8) | (lowByte & 0xFF));
    }

    /**
     * Converts a little-endian signed 16bit value to two bytes
     */
    public static byte[] toBytes(short sample) {
        byte lowByte = (byte) (sample & 0xFF);
        byte highByte = (byte) ((sample >> 8) & 0xFF);
        return new byte[] {lowByte, highByte};
    }

    public static float[] bytesToFloats(byte[] data) {
        final ShortBuffer buffer = ByteBuffer.wrap(data).asShortBuffer();

        short[] values = new short[buffer.capacity()];
        buffer.get(values);

        float[] result = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            // ByteBuffer reads big-endian by default, so each short is byte-swapped to recover the
            // little-endian sample, then divided by 32768 into the range -1 to just under 1.
            result[i] = Short.reverseBytes(values[i]) / (float) 0x8000;
        }

        return result;
    }

    public static byte[] floatsToBytes(float[] data) {
        final short[] shorts = new short[data.length];

        for (int i = 0; i < data.length; i++) {
            // Swapping again writes little-endian bytes through the big-endian buffer.
            shorts[i] = Short.reverseBytes((short) (data[i] * 0x8000));
        }

        final var buffer = ByteBuffer.wrap(new byte[shorts.length * 2]);
        buffer.asShortBuffer().put(shorts);
        return buffer.array();
    }
}
