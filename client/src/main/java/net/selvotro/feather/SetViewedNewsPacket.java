/*
 * Carries a list of post strings under the JSON key "posts" and reports SET_VIEWED_NEWS as its
 * action. The list is stored and returned as given, without copying.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SetViewedNewsPacket implements ActionProvider {

    @SerializedName("posts")
    private final List<String> posts;

    public SetViewedNewsPacket(List<String> posts) {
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
