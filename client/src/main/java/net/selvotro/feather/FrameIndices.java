/*
 * Wraps an optional array of frame indices as a value type, where null means no selection and
 * arrays with equal contents compare equal.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class FrameIndices {
    public static final FrameIndices EMPTY = new FrameIndices();
    public final int @Nullable [] indices;

    public FrameIndices() {
        this.indices = null;
    }

    public FrameIndices(int index) {
        this.indices = new int[]{index};
    }

    @Deprecated
    public FrameIndices(int @Nullable [] indices) {
        this.indices = indices;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof FrameIndices) {
            FrameIndices that = (FrameIndices)other;
            // deepEquals and Arrays.hashCode compare contents, so two null arrays are equal and
            // both hash to 0, and new FrameIndices() equals EMPTY.
            return Objects.deepEquals(this.indices, that.indices);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.indices);
    }
}
