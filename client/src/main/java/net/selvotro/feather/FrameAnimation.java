/*
 * Picks the frame from a clock using one fixed duration per frame, 100 when given zero: clock
 * 1250, duration 100, four frames gives 12 % 4 = 0.
 */
package net.selvotro.feather;

public class FrameAnimation extends FrameAnimation2 {
    private final int frameDuration;

    public FrameAnimation(int frames, int animLength) {
        super(frames);

        if (animLength == 0) {
            animLength = 100;
        }

        this.frameDuration = animLength;
    }

    @Override
    public int nextFrame() {
        return (int) ((Platform2.millis() / this.valueAt(0)) % this.frameCount);
    }

    @Override
    public int valueAt(int i) {
        return this.frameDuration;
    }
}
