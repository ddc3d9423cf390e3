package net.selvotro.feather;

/**
 * Scene node scheduling mode.
 */
public enum SubmitTiming {
    /**
     * Passed with an element kind to SceneNode.getScheduler() to choose when work runs.
     */
    ASAP,
    BEFORE_SUBMIT,
    POST_LAYOUT
}
