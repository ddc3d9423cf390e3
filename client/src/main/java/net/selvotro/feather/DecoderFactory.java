/*
 * Maps a format key to a FrameDecoder constructor and builds a decoder from the raw bytes and the
 * optional frame index list.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Factory for creating decoders for atlas generation.
 */
public class DecoderFactory {

    private static final Map<String, BiFunction<byte[], int[], FrameDecoder>> decoders =
            Functions.tap(new HashMap<>(), map -> {
                map.put("webp", WebpFrameDecoder::new);
                map.put("avif", AvifFrameDecoder::new);
            });

    /**
     * Keys must match exactly, "webp" or "avif"; any other key throws before the data is touched.
     */
    public static FrameDecoder create(String type, byte[] data, int[] frameIndices) {
        if (!decoders.containsKey(type)) {
            throw new RuntimeException("[Feather::DecoderFactory] Could not find a specified decoder");
        }
        return decoders.get(type).apply(data, frameIndices);
    }


}
