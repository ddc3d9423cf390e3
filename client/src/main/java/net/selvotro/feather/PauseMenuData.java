/*
 * Gson-mapped message that carries the pause-screen selections: the main, header and footer lists
 * map to those JSON keys, and getAction tags the message as LOAD_PAUSE_SCREEN_SELECTIONS.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PauseMenuData implements ActionProvider {
    @SerializedName("main")
    private final List<MainSelection> mainEntries;
    @SerializedName("header")
    private final List<HeaderSelection> headerEntries;
    /**
     * Footer entries use MainSelection, the same type as the main list.
     */
    @SerializedName("footer")
    private final List<MainSelection> footerEntries;

    public PauseMenuData(@NotNull List<MainSelection> mainEntries,
                                @NotNull List<HeaderSelection> headerEntries,
                                @NotNull List<MainSelection> footerEntries) {
        // The lists are stored as passed, not copied, so the getters hand back these same objects
        // and any change to them shows through.
        this.mainEntries = mainEntries;
        this.headerEntries = headerEntries;
        this.footerEntries = footerEntries;
    }

    @NotNull
    public List<MainSelection> getMainEntries() {
        return this.mainEntries;
    }

    @NotNull
    public List<HeaderSelection> getHeaderEntries() {
        return this.headerEntries;
    }

    @NotNull
    public List<MainSelection> getFooterEntries() {
        return this.footerEntries;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_PAUSE_SCREEN_SELECTIONS;
    }
}
