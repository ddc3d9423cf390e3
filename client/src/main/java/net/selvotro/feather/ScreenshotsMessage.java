/*
 * Packages a set of screenshot entries as an outgoing message whose action type is fixed.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Callback message; Gson writes the screenshot set under the key "screenshots".
 */
public class ScreenshotsMessage implements ActionProvider {
    @SerializedName("screenshots")
    private final Set<ScreenshotManager.ScreenshotEntry> screenshots;

    public ScreenshotsMessage(Set<ScreenshotManager.ScreenshotEntry> screenshots) {
        // The caller's set is stored by reference, so changes made to it before serialization
        // appear in the output.
        this.screenshots = screenshots;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.CALLBACK;
    }
}
