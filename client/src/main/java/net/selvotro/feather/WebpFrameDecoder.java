/*
 * Decodes animated WebP data into Frame objects, either every frame in order or only the frames
 * whose positions are listed in frameIndices. The constructor builds the animation decoder up
 * front, and the frame count and canvas size are read from its info. When frameIndices is given,
 * the count is the length of that list instead. Both iterators read frames through
 * animDecoder.iterator().
 */
package net.selvotro.feather;

import java.util.Iterator;

import net.selvotro.fwebp.WebPAnimDecoder;
import net.selvotro.fwebp.WebPAnimFrame;
import net.selvotro.fwebp.WebPException;
import net.selvotro.fwebp.WebPImage;

import org.jetbrains.annotations.Nullable;

/**
 * FrameDecoder implementation using libWebP.
 */
public class WebpFrameDecoder extends FrameDecoder {

    /**
     * This is set in the constructor and released by close(), and every other method reads from
     * it.
     */
    WebPAnimDecoder animDecoder;

    public WebpFrameDecoder(byte[] data, int @Nullable [] frameIndices) {
        super(data, frameIndices);

        // On a decode error a log entry is written and the constructor throws.
        try {
            animDecoder = new WebPAnimDecoder(new WebPImage(data));
        } catch (WebPException e) {
            FeatherLog.FeatherLogger.error("WebpAtlasDecoder", "Error decoding webp image " + e);
            throw new IllegalArgumentException("[Feather::WebpAtlasDecoder] Error decoding webp image", e);
        }
    }

    @Override
    public int getFrameCount() {
        // With no index list, the count comes from the decoder's own info.
        if (frameIndices == null) {
            return animDecoder.getInfo().getFrameCount();
        }
        return frameIndices.length;
    }

    @Override
    public int getWidth() {
        return animDecoder.getInfo().getCanvasWidth();
    }

    @Override
    public int getHeight() {
        return animDecoder.getInfo().getCanvasHeight();
    }

    @Override
    public void close() {
        animDecoder.close();
    }

    @Override
    protected Iterator<Frame> createSequentialIterator() {
        return new Iterator<Frame>() {
            @Override
            public boolean hasNext() {
                return animDecoder.iterator().hasNext();
            }

            @Override
            public Frame next() {
                WebPAnimFrame frame = animDecoder.iterator().next();
                // Each frame keeps the pixels and duration that the decoder reports.
                return new Frame(frame.getPixels(), frame.getDuration());
            }
        };
    }

    @Override
    protected Iterator<Frame> createIndexedIterator() {
        return new Iterator<Frame>() {

            // index is the position in frameIndices, and cursor counts the frames already read
            // from the decoder.
            private int index;
            private int cursor;

            @Override
            public boolean hasNext() {
                // Only the index list bounds this iteration, not the number of frames left in the
                // decoder.
                return index < frameIndices.length;
            }

            @Override
            public Frame next() {
                // Indices must strictly increase. [0, 2, 5] works, but [2, 2] throws on the second
                // entry.
                int nextFrameIndex = frameIndices[index];

                if (nextFrameIndex < cursor) {
                    throw new RuntimeException("[Feather::WebpAtlasDecoder] Non continuous specified frames are not allowed when for webp atlases]");
                }

                WebPAnimFrame frame = null;
                // Frames between the cursor and the requested index are decoded and discarded. For
                // example, [1, 3] reads frames 0 and 1 and returns 1, then reads 2 and 3 and
                // returns 3.
                while (cursor <= nextFrameIndex) {
                    if (animDecoder.iterator().hasNext()) {
                        frame = animDecoder.iterator().next();
                    } else {
                        // An index past the last frame ends with this exception.
                        throw new IndexOutOfBoundsException("[Feather::WebpAtlasDecoder] Specified frame index is out of bounds");
                    }

                    cursor = cursor + 1;
                }

                // frame is never null here, because the check above leaves nextFrameIndex >=
                // cursor, so the loop runs at least once.
                Frame result = new Frame(frame.getPixels(), frame.getDuration());
                index = index + 1;
                return result;
            }
        };
    }

}
