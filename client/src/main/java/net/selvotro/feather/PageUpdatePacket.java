package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Sent as PAGE_UPDATE with the page list under "pages"; the list must not be null and is passed as
 * given.
 */
public class PageUpdatePacket implements ActionProvider {

    @SerializedName("pages")
    @NotNull
    private final List<SidebarPage> pages;

    public PageUpdatePacket(@NotNull List<SidebarPage> pages) {
        this.pages = pages;
    }

    @NotNull
    public List<SidebarPage> getPages() {
        return pages;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.PAGE_UPDATE;
    }
}
