package net.selvotro.feather;

/**
 * A selector that picks the frame whose end time covers the current
 * position within the looping total duration.
 */
public class WeightedSelector extends Selector {

    /**
     * thresholds hold each frame's end time within the loop, and totalWeight is the loop length.
     */
    private final int[] weights;
    private final int[] thresholds;
    private final int totalWeight;

    public WeightedSelector(int[] weights, int[] thresholds, int totalWeight) {
        super(weights.length);
        this.weights = weights;
        this.thresholds = thresholds;
        this.totalWeight = totalWeight;
    }

    /**
     * For example, weights [100, 200] with thresholds [100, 300] and a total of 300: time 150
     * selects index 1. If the current frame starts after the time, the loop has wrapped and the
     * scan restarts at 0.
     */
    @Override
    public int next() {
        long time = DesktopHelper.getTimeMillis() % totalWeight;
        int index = current;
        if (thresholds[index] - getWeight(index) > time) {
            index = 0;
        }

        while (time >= thresholds[index % count]) {
            ++index;
        }

        current = index;
        return index;
    }

    @Override
    public int getWeight(int i) {
        return weights[i];
    }
}
