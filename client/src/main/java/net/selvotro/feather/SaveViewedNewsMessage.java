/*
 * Carries the list of viewed post strings, written by Gson under "posts", as a SAVE_VIEWED_NEWS
 * action; the constructor stores the given list itself.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SaveViewedNewsMessage implements ActionProvider {

    @SerializedName("posts")
    private final List<String> posts;

    public SaveViewedNewsMessage(List<String> viewedNews) {
        this.posts = viewedNews;
    }

    public List<String> getPosts() {
        return posts;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SAVE_VIEWED_NEWS;
    }
}
