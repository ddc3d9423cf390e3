package net.selvotro.feather;

import net.selvotro.fcef.CefFrame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FrameUtil
{

    /**
     * Captures window.name at load and exposes it as a read-only resourceName. The setter ignores
     * writes.
     */
    public static final String WINDOW_NAME_SCRIPT = "!function(){let e=window.name;Object.defineProperty(window,'resourceName',{get:function(){return e},set:function(){}})}();";

    private FrameUtil() {
        throw new AssertionError();
    }

    /**
     * Checks if the provided {@link CefFrame} is a first level child frame.
     *
     * @param frame to check parent of
     * @return true if the parent is a main Frame
     */
    public static boolean isFirstLevelChild(final @NotNull CefFrame frame) {
        final CefFrame parent = frame.getParent();
        // True only when the frame has a parent and that parent has none.
        return parent != null && (parent.getParent() == null);
    }

    /**
     * Retrieves the root child under the main frame
     * for the provided child
     *
     * @param frame the child {@link CefFrame} to resolve
     * @return the first level child, or null if the frame has no parent
     */
    public static @Nullable CefFrame getRootChild(@NotNull CefFrame frame) {
        // Walks up until the parent of the parent is missing. For main > A > B, both B and A
        // resolve to A. The main frame itself resolves to null.
        CefFrame lastFrame;
        CefFrame parent = frame.getParent();
        while (parent != null) {
            lastFrame = parent;
            parent = lastFrame.getParent();

            if (parent == null)
                return frame;

            frame = lastFrame;
        }

        return null;
    }

}
