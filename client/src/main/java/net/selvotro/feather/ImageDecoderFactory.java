/*
 * Looks up an image frame decoder by format name ("webp" or "avif") and builds it from the raw
 * bytes and the requested frame indices.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public class ImageDecoderFactory {

    private static final Map<String, BiFunction<byte[], int[], ImageFrameDecoder>> DECODERS = FunctionUtils.applyConsumer(new HashMap<>(), map -> {
        map.put("webp", WebpAtlasDecoder::new);
        map.put("avif", AvifAnimatedImage::new);
    });

    public static ImageFrameDecoder decode(String decoderName, byte[] source, int[] specifiedFrames) {
        // Names must match exactly; an unknown name throws instead of returning null.
        if (!DECODERS.containsKey(decoderName)) throw new RuntimeException("[Wish::DecoderFactory] Could not find a specified decoder");
        return DECODERS.get(decoderName).apply(source, specifiedFrames);
    }
}
