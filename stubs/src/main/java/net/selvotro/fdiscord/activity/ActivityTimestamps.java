// Stand-in for the Discord binding's net.selvotro.fdiscord.activity.ActivityTimestamps: start and end of an activity,
// in epoch seconds.
package net.selvotro.fdiscord.activity;

public final class ActivityTimestamps {
    private long start;
    private long end;

    public long getStart() {
        return this.start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return this.end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
