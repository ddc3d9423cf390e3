package net.selvotro.feather;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Which frames of a cosmetic's animated sprite go into its atlas: all of them (frames null), or
 * the listed frame indices. Equal selections of one cosmetic share an atlas.
 */
public final class FrameSelection {

    @Nullable
    public final int[] frames;

    /**
     * No frame selection given: every frame.
     */
    public static final FrameSelection NONE = new FrameSelection();

    /**
     * Every frame.
     */
    public FrameSelection() {
        this.frames = null;
    }

    /**
     * Only the given frame.
     */
    public FrameSelection(int frame) {
        this.frames = new int[]{frame};
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof FrameSelection other && Arrays.equals(this.frames, other.frames);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.frames);
    }

    @Override
    public String toString() {
        return "FrameSelection(frames=" + Arrays.toString(this.frames) + ")";
    }
}
