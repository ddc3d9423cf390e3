/*
 * Keeps timing state and lazily built frames for a two-frame animation. getFrames creates two
 * ClothPiece frames on its first call, and getPingPongFrames reuses them so the animation plays
 * forward and then back. The enabled flag and the two timestamps are only stored here, and callers
 * set and read them.
 */
package net.selvotro.feather;

public class AnimatedFrames {
    private ClothPiece[] pingPongFrames;
    private ClothPiece[] frames;
    private boolean enabled = false;
    private long lastUpdate;
    private long startTime;

    public ClothPiece[] getPingPongFrames() {
        // Built once and cached, so every later call returns the same array.
        if (pingPongFrames != null) return pingPongFrames;

        var baseFrames = this.getFrames();
        // The order 0, 1, 1, 0 shows the second frame twice and then returns to the first, so a
        // looping player moves back and forth with no jump.
        this.pingPongFrames = new ClothPiece[4];
        this.pingPongFrames[0] = baseFrames[0];
        this.pingPongFrames[1] = baseFrames[1];
        this.pingPongFrames[2] = baseFrames[1];
        this.pingPongFrames[3] = baseFrames[0];

        return this.pingPongFrames;
    }

    public ClothPiece[] getFrames() {
        // @formatter:off
        return this.frames != null ? this.frames : (this.frames = new ClothPiece[]{
                new ClothPiece(1f, 16, 0.85f),
                new ClothPiece(1f, 16, 1.0f)
        });
        // @formatter:on
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
