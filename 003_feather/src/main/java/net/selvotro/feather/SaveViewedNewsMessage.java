/*
 * Action that carries a list of post strings, serialized by Gson under "posts", and reports
 * ActionType.SAVE_VIEWED_NEWS from getCallType.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SaveViewedNewsMessage
implements Action {
    @SerializedName(value="posts")
    private final List<String> posts;

    public SaveViewedNewsMessage(List<String> posts) {
        this.posts = posts;
    }

    public List<String> getPosts() {
        return this.posts;
    }

    @Override
    @NotNull
    public ActionType getCallType() {
        return ActionType.SAVE_VIEWED_NEWS;
    }
}
