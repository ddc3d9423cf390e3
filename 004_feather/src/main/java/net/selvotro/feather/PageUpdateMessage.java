/*
 * Carries a list of ScreenPage under the JSON key "pages" as a FeatherMessage whose type is always
 * PAGE_UPDATE. The list is kept and returned as the same reference.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PageUpdateMessage implements FeatherMessage {
    @SerializedName("pages")
    @NotNull
    private final List<ScreenPage> pages;

    public PageUpdateMessage(@NotNull List<ScreenPage> pages) {
        this.pages = pages;
    }

    @NotNull
    public List<ScreenPage> getPages() {
        return this.pages;
    }

    @NotNull
    @Override
    public MessageType getMessageType() {
        return MessageType.PAGE_UPDATE;
    }
}
