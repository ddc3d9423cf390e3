/*
 * Gson payload holding a set of screenshot entries under the key screenshots. Its action type is
 * CALLBACK whatever the set holds.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ScreenshotsAction implements ActionProvider {

    @SerializedName("screenshots")
    private final Set<ScreenshotManager.ScreenshotEntry> screenshots;

    public ScreenshotsAction(Set<ScreenshotManager.ScreenshotEntry> screenshots) {
        this.screenshots = screenshots;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CALLBACK;
    }

}
