/*
 * A message that reports SET_VIEWED_NEWS along with a list of post strings, which Gson writes
 * under the "posts" key. The list is kept exactly as passed, with no copy or null check.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NewsPostsMessage implements ActionProvider {
    @SerializedName("posts")
    private final List<String> posts;

    public NewsPostsMessage(List<String> posts) {
        this.posts = posts;
    }

    public List<String> getPosts() {
        return posts;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.SET_VIEWED_NEWS;
    }
}
