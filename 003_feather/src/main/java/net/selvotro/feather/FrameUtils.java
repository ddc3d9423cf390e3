package net.selvotro.feather;

import net.selvotro.fcef.CefFrame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FrameUtils {

    /**
     * Not instantiable; this class holds static helpers only.
     */
    private FrameUtils() {
        throw new AssertionError();
    }

    /**
     * Returns whether the frame is a top level frame in the frame graph
     *
     * @param frame The frame to determine if it is a top level frame
     * @return bool if the frame is a top level frame
     */
    public static boolean isTopLevelFrame(@NotNull CefFrame frame) {
        // Top level means a direct child of the root. The root itself and deeper frames return
        // false.
        CefFrame parent = frame.getParent();
        return parent != null && parent.getParent() == null;
    }

    /**
     * Finds the top level frame (the direct child of the root) that contains the given frame.
     *
     * @param frame A child frame
     * @return The top level frame, or null if the given frame is the root
     */
    @Nullable
    public static CefFrame getRootFrame(@NotNull CefFrame frame) {
        // Walks upward until the frame's grandparent is null. Example: for root → A → B, passing B
        // returns A. Passing the root returns null at once.
        while (true) {
            CefFrame parent = frame.getParent();

            if (parent == null) {
                return null;
            }

            parent = parent.getParent();

            if (parent == null) {
                return frame;
            }

            frame = frame.getParent();
        }
    }

}
