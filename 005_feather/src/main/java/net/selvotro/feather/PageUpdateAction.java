/*
 * A PAGE_UPDATE action carrying a non-null list of Page objects under the JSON key "pages";
 * getPages returns the same list the constructor was given.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PageUpdateAction implements ActionProvider {

    @SerializedName("pages")
    @NotNull
    private final List<Page> pages;

    public PageUpdateAction(@NotNull List<Page> list) {
        pages = list;
    }

    @NotNull
    public List<Page> getPages() {
        return pages;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.PAGE_UPDATE;
    }
}
