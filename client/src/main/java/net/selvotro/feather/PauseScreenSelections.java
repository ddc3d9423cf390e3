/*
 * Holds the three lists of a LOAD_PAUSE_SCREEN_SELECTIONS message: main and footer entries as
 * MainSelection and header entries as HeaderSelection, each mapped by Gson to its own key. The
 * lists are stored and returned as given, without copying, so changes made through a getter show
 * up in the message.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PauseScreenSelections implements ActionProvider {

    @SerializedName("main")
    private final List<MainSelection> main;
    @SerializedName("header")
    private final List<HeaderSelection> header;
    @SerializedName("footer")
    private final List<MainSelection> footer;

    public PauseScreenSelections(@NotNull List<MainSelection> main, @NotNull List<HeaderSelection> header, @NotNull List<MainSelection> footer) {
        this.main = main;
        this.header = header;
        this.footer = footer;
    }

    @NotNull
    public List<MainSelection> getMain() {
        return this.main;
    }

    @NotNull
    public List<HeaderSelection> getHeader() {
        return this.header;
    }

    @NotNull
    public List<MainSelection> getFooter() {
        return this.footer;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.LOAD_PAUSE_SCREEN_SELECTIONS;
    }
}
