package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Three button lists, serialized under the JSON keys main, header and footer.
 */
public class PauseScreenSelections implements ActionProvider {

    @SerializedName("main")
    private final List<PauseMenuButton> main;
    @SerializedName("header")
    private final List<PauseHeaderEntry> header;
    @SerializedName("footer")
    private final List<PauseMenuButton> footer;

    /**
     * The lists are stored as passed, so caller changes show through the getters.
     */
    public PauseScreenSelections(@NotNull List<PauseMenuButton> main, @NotNull List<PauseHeaderEntry> header, @NotNull List<PauseMenuButton> footer) {
        this.main = main;
        this.header = header;
        this.footer = footer;
    }

    @NotNull
    public List<PauseMenuButton> getMain() {
        return this.main;
    }

    @NotNull
    public List<PauseHeaderEntry> getHeader() {
        return this.header;
    }

    @NotNull
    public List<PauseMenuButton> getFooter() {
        return this.footer;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.LOAD_PAUSE_SCREEN_SELECTIONS;
    }
}
