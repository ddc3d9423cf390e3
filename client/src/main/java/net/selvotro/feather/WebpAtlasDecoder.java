/*
 * Decodes an in-memory animated WebP into frames for ImageFrameDecoder: either every frame in
 * order, or only the frame indices listed in specifiedFrames. The constructor wraps the bytes in a
 * WebPAnimDecoder; on a decode failure it logs the error and throws an IllegalArgumentException.
 * Both iterators take frames from the decoder's iterator and wrap each frame's pixels and duration
 * in a Frame, and close releases the decoder.
 */
package net.selvotro.feather;

import java.util.Iterator;

import net.selvotro.fwebp.WebPAnimDecoder;
import net.selvotro.fwebp.WebPAnimFrame;
import net.selvotro.fwebp.WebPException;
import net.selvotro.fwebp.WebPImage;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class WebpAtlasDecoder extends ImageFrameDecoder {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("WebpAtlasDecoder");

    WebPAnimDecoder decoder;

    public WebpAtlasDecoder(byte[] encoded, int @Nullable [] specifiedFrames) {
        super(encoded, specifiedFrames);
        try {
            // A WebPException is logged here and rethrown, so no decoder is left without its
            // native decoder.
            decoder = new WebPAnimDecoder(new WebPImage(encoded));
        } catch (WebPException e) {
            LOGGER.error("Error decoding webp image " + e);
            throw new IllegalArgumentException("[Wish::WebpAtlasDecoder] Error decoding webp image", e);
        }
    }

    @Override
    public int getWidth() {
        if (specifiedFrames == null) {
            return decoder.getInfo().getFrameCount();
        }
        return specifiedFrames.length;
    }

    @Override
    public int getHeight() {
        return decoder.getInfo().getCanvasWidth();
    }

    @Override
    public int getFrameCount2() {
        return decoder.getInfo().getCanvasHeight();
    }

    @Override
    public void close() {
        decoder.close();
    }

    @Override
    protected Iterator<Frame> createDefaultFrames() {
        return new Iterator<Frame>() {
            @Override
            public boolean hasNext() {
                return decoder.iterator().hasNext();
            }

            public Frame nextFrame() {
                WebPAnimFrame wf = decoder.iterator().next();
                return new Frame(wf.getPixels(), wf.getDuration());
            }

            @Override
            public Frame next() {
                return nextFrame();
            }
        };
    }

    @Override
    protected Iterator<Frame> createSpecifiedFrames() {
        return new Iterator<Frame>() {

            // frameIndex is the next entry to read from specifiedFrames; decodedCount is how many
            // frames have been taken from the decoder so far.
            private int frameIndex = 0;

            private int decodedCount = 0;

            @Override
            public boolean hasNext() {
                // hasNext only counts entries; a bad index shows up as an exception from next.
                return frameIndex < specifiedFrames.length;
            }

            public Frame nextFrame() {
                // check if the specified ith frame is bigger than the last decoded frame
                int desiredFrame = specifiedFrames[frameIndex];
                // Indices must be strictly increasing: after frame k is returned, decodedCount is
                // k + 1, so [0, 2, 5] works but [2, 2] throws on the second entry.
                if (desiredFrame < decodedCount) {
                    throw new RuntimeException("[Wish::WebpAtlasDecoder] Non continuous specified frames are not allowed when for webp atlases" +
                            "]");
                }

                WebPAnimFrame wFrame = null;
                // Frames before the wanted one are decoded and dropped; for [0, 2, 5], the second
                // call decodes frames 1 and 2 and returns frame 2. The check above makes the loop
                // run at least once, so wFrame is set when it ends.
                while (decodedCount <= desiredFrame) {
                    if (!decoder.iterator().hasNext()) {
                        // Running out of frames before reaching the requested index throws here.
                        throw new IndexOutOfBoundsException("[Wish::WebpAtlasDecoder] Specified frame index is out of bounds");
                    }
                    wFrame = decoder.iterator().next();
                    decodedCount++;
                }
                Frame frame = new Frame(wFrame.getPixels(), wFrame.getDuration());

                frameIndex++;
                return frame;
            }

            @Override
            public Frame next() {
                return nextFrame();
            }
        };
    }
}
