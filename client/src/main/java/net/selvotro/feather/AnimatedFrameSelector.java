package net.selvotro.feather;

/**
 * Frame timing for an animation whose frames last different times: durationSums holds each
 * frame's end time within one cycle of cycleTime milliseconds.
 */
public class AnimatedFrameSelector extends FrameAnimation2 {
    private final int[] durations;
    private final int[] durationSums;
    private final int cycleTime;

    public AnimatedFrameSelector(int[] durations, int[] durationSums, int cycleTime) {
        super(durations.length);
        this.durations = durations;
        this.durationSums = durationSums;
        this.cycleTime = cycleTime;
    }

    @Override
    public int nextFrame() {
        // Wall-clock position in the cycle, then the first frame that ends after it. For example,
        // durations 100, 300 (sums 100, 400) at 1250 ms give 50 ms into the cycle, frame 0.
        if (this.cycleTime <= 0) {
            return 0;
        }
        int time = (int) (Platform2.millis() % this.cycleTime);
        for (int frame = 0; frame < this.frameCount; frame++) {
            if (this.durationSums[frame] > time) {
                return frame;
            }
        }
        return 0;
    }

    @Override
    public int valueAt(int frame) {
        return this.durations[frame];
    }
}
