/*
 * Abstract frame animation with a fixed frame count and a protected frame index; subclasses
 * implement nextFrame and valueAt.
 */
package net.selvotro.feather;

public abstract class FrameAnimation2 {

    protected int frameIndex;
    protected final int frameCount;

    public FrameAnimation2(int frameCount) {
        this.frameCount = frameCount;
    }

    public abstract int nextFrame();

    /**
     * Total frame count of the animation.
     */
    public int getFrameCount()
    {
        return this.frameCount;
    }

    public abstract int valueAt(int frame);
}
