/*
 * Gson payload carrying a list of viewed post strings, tagged with the SET_VIEWED_NEWS message
 * type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Reports which posts were viewed. The list is sent as given.
 */
public class ViewedNewsAction implements ActionProvider {

    @SerializedName("posts")
    private final List<String> posts;

    public ViewedNewsAction(List<String> posts) {
        // Keeps the caller's list itself, not a copy, so later edits to it reach the payload.
        this.posts = posts;
    }

    public List<String> getPosts() {
        return posts;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SET_VIEWED_NEWS;
    }
}
