// Stand-in for the AVIF binding's net.selvotro.favif.AvifDecoder. No AVIF decoder is available here: the stand-in
// reads the container (brand, image size from "ispe", frame count and durations from "stts" for sequences), and
// every frame it is asked to decode fails with the binding's result code for a missing codec.
package net.selvotro.favif;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class AvifDecoder implements AutoCloseable {
    private static final int RESULT_OK = 0;
    private static final int RESULT_NO_CODEC_AVAILABLE = 1;
    private static final int RESULT_DECODER_CLOSED = 2;

    private final int width;
    private final int height;
    private final double[] frameDurations;
    private boolean closed;

    private AvifDecoder(int width, int height, double[] frameDurations) {
        this.width = width;
        this.height = height;
        this.frameDurations = frameDurations;
    }

    public static AvifDecoder create(ByteBuffer data) {
        return create(data, 0);
    }

    /** Null when the data is not an AVIF file (no "ftyp" box with an "avif" or "avis" brand) or is cut short. */
    public static AvifDecoder create(ByteBuffer data, int threads) {
        try {
            return read(data);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    private static AvifDecoder read(ByteBuffer data) {
        ByteBuffer file = data.duplicate().order(ByteOrder.BIG_ENDIAN);
        int start = file.position();
        int end = file.limit();
        int ftyp = findBox(file, start, end, "ftyp");
        if (ftyp < 0 || !hasAvifBrand(file, ftyp)) return null;
        int width = 0;
        int height = 0;
        int meta = findBox(file, start, end, "meta");
        if (meta >= 0) {
            int iprp = findBox(file, meta + 12, boxEnd(file, meta), "iprp");
            int ipco = iprp < 0 ? -1 : findBox(file, iprp + 8, boxEnd(file, iprp), "ipco");
            int ispe = ipco < 0 ? -1 : findBox(file, ipco + 8, boxEnd(file, ipco), "ispe");
            if (ispe >= 0) {
                width = file.getInt(ispe + 12);
                height = file.getInt(ispe + 16);
            }
        }
        return new AvifDecoder(width, height, readDurations(file, start, end));
    }

    public static String resultToString(int result) {
        return switch (result) {
            case RESULT_OK -> "OK";
            case RESULT_NO_CODEC_AVAILABLE -> "No codec available";
            case RESULT_DECODER_CLOSED -> "Decoder closed";
            default -> "Unknown result " + result;
        };
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getFrameCount() {
        return this.frameDurations.length;
    }

    /** Seconds each frame shows. */
    public double[] getFrameDurations() {
        return this.frameDurations.clone();
    }

    /** Writes nothing; the result code says why. */
    public int nextFrame(ByteBuffer out) {
        return this.closed ? RESULT_DECODER_CLOSED : RESULT_NO_CODEC_AVAILABLE;
    }

    public int nthFrame(int index, ByteBuffer out) {
        return this.closed ? RESULT_DECODER_CLOSED : RESULT_NO_CODEC_AVAILABLE;
    }

    @Override
    public void close() {
        this.closed = true;
    }

    /** An image sequence ("moov" box) has one duration per sample; a still image has one frame of no duration. */
    private static double[] readDurations(ByteBuffer file, int start, int end) {
        int moov = findBox(file, start, end, "moov");
        int trak = moov < 0 ? -1 : findBox(file, moov + 8, boxEnd(file, moov), "trak");
        int mdia = trak < 0 ? -1 : findBox(file, trak + 8, boxEnd(file, trak), "mdia");
        int mdhd = mdia < 0 ? -1 : findBox(file, mdia + 8, boxEnd(file, mdia), "mdhd");
        int minf = mdia < 0 ? -1 : findBox(file, mdia + 8, boxEnd(file, mdia), "minf");
        int stbl = minf < 0 ? -1 : findBox(file, minf + 8, boxEnd(file, minf), "stbl");
        int stts = stbl < 0 ? -1 : findBox(file, stbl + 8, boxEnd(file, stbl), "stts");
        if (mdhd < 0 || stts < 0) return new double[] {0.0};
        // mdhd version 1 has 64-bit creation and modification times before the timescale.
        long timescale = Integer.toUnsignedLong(file.getInt(mdhd + (file.get(mdhd + 8) == 1 ? 28 : 20)));
        int entries = file.getInt(stts + 12);
        double[] durations = new double[0];
        for (int i = 0; i < entries; i++) {
            int count = file.getInt(stts + 16 + i * 8);
            long delta = Integer.toUnsignedLong(file.getInt(stts + 20 + i * 8));
            int from = durations.length;
            durations = Arrays.copyOf(durations, from + count);
            Arrays.fill(durations, from, durations.length, timescale == 0 ? 0.0 : (double) delta / timescale);
        }
        return durations.length == 0 ? new double[] {0.0} : durations;
    }

    private static boolean hasAvifBrand(ByteBuffer file, int ftyp) {
        for (int at = ftyp + 8; at + 4 <= boxEnd(file, ftyp); at += 4) {
            if (at == ftyp + 12) continue; // minor version
            String brand = type(file, at);
            if (brand.equals("avif") || brand.equals("avis")) return true;
        }
        return false;
    }

    /** Position of the first box of this type among the boxes in [from, to), or -1. */
    private static int findBox(ByteBuffer file, int from, int to, String type) {
        int at = from;
        while (at + 8 <= to) {
            int end = boxEnd(file, at);
            if (end <= at || end > to) return -1;
            if (type(file, at + 4).equals(type)) return at;
            at = end;
        }
        return -1;
    }

    private static int boxEnd(ByteBuffer file, int box) {
        long size = Integer.toUnsignedLong(file.getInt(box));
        if (size == 1) size = file.getLong(box + 8);
        else if (size == 0) size = file.limit() - box;
        return size > Integer.MAX_VALUE - box ? -1 : (int) (box + size);
    }

    private static String type(ByteBuffer file, int at) {
        byte[] bytes = new byte[4];
        file.get(at, bytes);
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
