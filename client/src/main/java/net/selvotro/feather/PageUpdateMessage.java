/*
 * Carries a list of HubPage objects, serialized by Gson under "pages", and reports PAGE_UPDATE as
 * its action; the constructor stores the given list as is.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PageUpdateMessage implements ActionProvider {
    @SerializedName("pages")
    @NotNull
    private final List<HubPage> pages;

    public PageUpdateMessage(
            @NotNull List<HubPage> pageHierarchy) {
        this.pages = pageHierarchy;
    }

    @NotNull
    public List<HubPage> getPages() {
        return this.pages;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.PAGE_UPDATE;
    }
}
