/*
 * Action carrying two homepage selection lists, which Gson maps under "main" and "header", tagged
 * LOAD_HOMEPAGE_SELECTIONS. Both lists are stored and returned as given, without copying.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HomepageSelectionsPacket implements ActionProvider {

    @SerializedName("main")
    private final List<MainSelection> mainItems;

    @SerializedName("header")
    private final List<HeaderSelection> headerItems;

    public HomepageSelectionsPacket(@NotNull List<MainSelection> mainItems, @NotNull List<HeaderSelection> headerItems) {
        this.mainItems = mainItems;
        this.headerItems = headerItems;
    }

    @NotNull
    public List<MainSelection> getMainItems() {
        return mainItems;
    }

    @NotNull
    public List<HeaderSelection> getHeaderItems() {
        return headerItems;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_HOMEPAGE_SELECTIONS;
    }

}
