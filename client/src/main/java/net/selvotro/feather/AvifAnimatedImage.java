/*
 * Decodes animated AVIF data for ImageFrameDecoder. The constructor copies the source bytes into a
 * direct buffer, opens an AvifDecoder on it and allocates one frame buffer of four bytes per
 * canvas pixel. One iterator steps through every frame with nextFrame; the other fetches each
 * index in specifiedFrames with nthFrame.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Iterator;

import net.selvotro.favif.AvifDecoder;

import org.jetbrains.annotations.Nullable;

public class AvifAnimatedImage extends ImageFrameDecoder {

    protected final AvifDecoder decoder;
    protected final ByteBuffer frameBuffer;
    protected final ByteBuffer sourceBuffer;

    public AvifAnimatedImage(byte[] source, int @Nullable [] specifiedFrames) {
        super(source, specifiedFrames);
        this.sourceBuffer = ByteBuffer.allocateDirect(source.length);
        this.sourceBuffer.put(source);
        // put leaves the position at the end of the copied bytes, so it is reset to 0 before the
        // buffer is handed to the decoder.
        this.sourceBuffer.position(0);
        // The decoder must exist before the frame buffer is sized, because getHeight and
        // getFrameCount2 both query it.
        this.decoder = AvifDecoder.create(sourceBuffer, 0);

        // Allocate memory for a single frame.
        this.frameBuffer = ByteBuffer.allocateDirect(this.getHeight() * this.getFrameCount2() * 4);
    }

    // As in ImageFrameDecoder: getWidth is the frame count, getHeight and getFrameCount2 the
    // canvas width and height.
    @Override
    public int getWidth() {
        if (specifiedFrames == null) {
            return decoder.getFrameCount();
        } else {
            return specifiedFrames.length;
        }
    }

    @Override
    public int getHeight() {
        return decoder.getWidth();
    }

    @Override
    public int getFrameCount2() {
        return decoder.getHeight();
    }

    @Override
    public void close() {
        this.decoder.close();
    }

    @Override
    protected Iterator<Frame> createDefaultFrames() {
        return new Iterator<>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                return index < AvifAnimatedImage.this.getWidth();
            }

            @Override
            public Frame next() {
                AvifAnimatedImage.this.decoder.nextFrame(frameBuffer);
                // Each Frame wraps the same frameBuffer that every later call passes to the
                // decoder again; the duration entry is multiplied by 1000 and truncated, so 0.0415
                // becomes 41.
                Frame frame = new Frame(
                        AvifAnimatedImage.this.frameBuffer,
                        (int) (AvifAnimatedImage.this.decoder.getFrameDurations()[index] * 1000.0)
                );
                index++;
                return frame;
            }
        };
    }

    @Override
    protected Iterator<Frame> createSpecifiedFrames() {
        return new Iterator<>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                return index < AvifAnimatedImage.this.specifiedFrames.length;
            }

            @Override
            public Frame next() {
                // Fetches the frame whose number is stored at this position in specifiedFrames,
                // and the duration below is looked up by that frame number rather than by the
                // iteration position.
                AvifAnimatedImage.this.decoder.nthFrame(
                        AvifAnimatedImage.this.specifiedFrames[index],
                        AvifAnimatedImage.this.frameBuffer
                );
                Frame frame = new Frame(
                        AvifAnimatedImage.this.frameBuffer,
                        (int) (AvifAnimatedImage.this.decoder.getFrameDurations()[AvifAnimatedImage.this.specifiedFrames[index]] * 1000.0)
                );
                index++;
                return frame;
            }
        };
    }

}
