/*
 * Lets scene data look up its recorded creation stack trace, null unless StackTraceTracker
 * recorded one.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public interface SceneData {

    @Nullable
    default StackTraceElement[] getCreationTrace() {
        return StackTraceTracker.getTrace(this);
    }

    static void recordCreation(SceneData data) {
        StackTraceTracker.record(data);
    }

}
