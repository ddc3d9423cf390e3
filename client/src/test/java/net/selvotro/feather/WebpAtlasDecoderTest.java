package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Animated WebP cosmetics decoded frame by frame through the decoder the atlas builder asks the
 * decoder factory for, whole or as a list of chosen frames.
 */
class WebpAtlasDecoderTest {

    /** A 1x1 animation of two frames, shown for 100 ms and 50 ms. */
    private static final byte[] TWO_FRAMES = Base64.getDecoder().decode(
            "UklGRoAAAABXRUJQVlA4WAoAAAASAAAAAAAAAAAAQU5JTQYAAAAAAAAAAABBTk1GJgAAAAAAAAAAAAAAAAAAAGQAAABWUDhMDQAAAC8AAAAQBx"
                    + "AREYiI/gcAQU5NRiYAAAAAAAAAAAAAAAAAAAAyAAAAVlA4TA0AAAAvAAAAEAcQERGIiP4HAA==");

    private static List<Integer> durations(ImageFrameDecoder decoder) {
        List<Integer> durations = new ArrayList<>();
        for (ImageFrameDecoder.Frame frame : decoder) {
            assertEquals(4, frame.getPixels().remaining());
            durations.add(frame.getDuration());
        }
        return durations;
    }

    @Test
    void everyFrameIsDecodedInOrder() throws Exception {
        try (ImageFrameDecoder decoder = ImageDecoderFactory.decode("webp", TWO_FRAMES, null)) {
            // As the atlas builder reads them: frame count, then the canvas width and height.
            assertEquals(2, decoder.getWidth());
            assertEquals(1, decoder.getHeight());
            assertEquals(1, decoder.getFrameCount2());
            assertEquals(List.of(100, 50), durations(decoder));
        }
    }

    @Test
    void chosenFramesSkipTheOnesBefore() throws Exception {
        try (ImageFrameDecoder decoder = ImageDecoderFactory.decode("webp", TWO_FRAMES, new int[]{1})) {
            assertEquals(1, decoder.getWidth());
            assertEquals(List.of(50), durations(decoder));
        }
    }

    @Test
    void chosenFramesThatGoBackOrPastTheEndAreRefused() throws Exception {
        try (ImageFrameDecoder decoder = ImageDecoderFactory.decode("webp", TWO_FRAMES, new int[]{1, 0})) {
            Iterator<ImageFrameDecoder.Frame> frames = decoder.iterator();
            frames.next();
            assertTrue(assertThrows(RuntimeException.class, frames::next).getMessage().contains("Non continuous"));
        }
        try (ImageFrameDecoder decoder = ImageDecoderFactory.decode("webp", TWO_FRAMES, new int[]{2})) {
            assertThrows(IndexOutOfBoundsException.class, decoder.iterator()::next);
        }
    }

    @Test
    void aFormatWithNoDecoderIsRefused() {
        assertTrue(assertThrows(RuntimeException.class, () -> ImageDecoderFactory.decode("png", TWO_FRAMES, null))
                .getMessage().contains("Could not find a specified decoder"));
    }
}
