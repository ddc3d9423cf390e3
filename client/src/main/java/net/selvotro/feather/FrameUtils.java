package net.selvotro.feather;

import net.selvotro.fcef.CefFrame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FrameUtils {

    /**
     * Throws so this static-only class is never instantiated, even through reflection.
     */
    private FrameUtils() {
        throw new AssertionError();
    }

    /**
     * Returns true if the frame is a direct child of the root frame.
     *
     * @param frame the frame to check
     * @return if the frame is a direct child of the root frame
     */
    public static boolean isRootChild(@NotNull CefFrame frame) {
        CefFrame parent = frame.getParent();
        if (parent == null) {
            return false;
        }

        // The parent has no parent, so the parent is the root and this frame sits one level below
        // it.
        return parent.getParent() == null;
    }

    /**
     * Returns the frame itself or its ancestor that is a direct child of the root frame.
     *
     * <p>Returns null if there is no such frame.</p>
     *
     * @param frame the frame to start from
     * @return the direct child of the root frame, or null
     */
    @Nullable
    public static CefFrame findRootChild(@NotNull CefFrame frame) {
        // Walks upward to the first frame whose grandparent is null. For root R, child A and
        // grandchild B, findRootChild(B) and findRootChild(A) return A, and findRootChild(R)
        // returns null.
        while (true) {
            CefFrame parent = frame.getParent();
            if (parent == null) {
                break;
            }

            CefFrame parent2 = parent.getParent();
            if (parent2 == null) {
                return frame;
            }

            frame = parent;
        }

        return null;
    }

}
