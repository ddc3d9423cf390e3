package net.selvotro.feather;

/**
 * A selector that switches to the next frame in order after some set time.
 */
public class IntervalSelector extends Selector {

    private final int interval;

    public IntervalSelector(int count, int interval) {
        super(count);
        // An interval of 0 becomes 100, which keeps next() from dividing by zero.
        if (interval == 0) {
            interval = 100;
        }
        this.interval = interval;
    }

    /**
     * For example, interval 100, count 5 and time 1234 give 12 % 5 = 2.
     */
    @Override
    public int next() {
        return (int) ((DesktopHelper.getTimeMillis() / getWeight(0)) % count);
    }

    @Override
    public int getWeight(int i) {
        return interval;
    }

}
