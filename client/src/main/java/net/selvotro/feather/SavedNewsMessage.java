/*
 * Action of type SAVE_VIEWED_NEWS whose list of post strings Gson writes under the key "posts".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SavedNewsMessage implements ActionProvider {

    @SerializedName("posts")
    private final List<String> posts;

    /**
     * The list is stored as passed, so changes the caller later makes to it show up in getPosts
     * and in the serialized output.
     */
    public SavedNewsMessage(List<String> posts) {
        this.posts = posts;
    }

    public List<String> getPosts() {
        return this.posts;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.SAVE_VIEWED_NEWS;
    }
}
