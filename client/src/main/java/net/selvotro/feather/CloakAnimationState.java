/*
 * Holds animation state for one cloak: cloth pieces built lazily on first request, plus an active
 * flag and two timing values that callers read and write through plain accessors. getSides builds
 * on getBaseSides, so the first call to either one creates the two base pieces, and every later
 * call shares them.
 */
package net.selvotro.feather;

public class CloakAnimationState {

    private ClothPiece[] sides;
    private ClothPiece[] baseSides;
    private boolean active = false;

    private long accumulator;
    private long lastTime;

    public ClothPiece[] getSides() {
        if (this.sides != null) {
            return this.sides;
        }

        // The four side slots mirror the two base pieces in the order 0,1,1,0, so slots 0 and 3
        // hold the same object, as do slots 1 and 2; changing one also changes its mirror.
        ClothPiece[] simCloak = this.getBaseSides();
        this.sides = new ClothPiece[4];
        this.sides[0] = simCloak[0];
        this.sides[1] = simCloak[1];
        this.sides[2] = simCloak[1];
        this.sides[3] = simCloak[0];
        return this.sides;
    }

    public ClothPiece[] getBaseSides() {
        if (this.baseSides != null) {
            return this.baseSides;
        }

        this.baseSides = new ClothPiece[2];
        // The two pieces differ only in their last constructor argument, 0.85 against 1.0. Both
        // take their width from the layout current at first creation and keep it after that.
        this.baseSides[0] = new ClothPiece(1.0f, CapeRenderer.layout().getSegmentWidth(), 0.85f);
        this.baseSides[1] = new ClothPiece(1.0f, CapeRenderer.layout().getSegmentWidth(), 1.0f);
        return this.baseSides;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean state) {
        this.active = state;
    }

    public long getAccumulator() {
        return this.accumulator;
    }

    public void setAccumulator(long accumulator) {
        this.accumulator = accumulator;
    }

    public long getLastTime() {
        return this.lastTime;
    }

    public void setLastTime(long currentTime) {
        this.lastTime = currentTime;
    }

}
