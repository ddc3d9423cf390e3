package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Payload for LOAD_PAUSE_SCREEN_SELECTIONS, serialised with the JSON keys "main", "header" and
 * "footer".
 */
public class PauseMenuData implements ActionProvider {
    @SerializedName("main")
    private final List<ServerEntry> mainEntries;
    @SerializedName("header")
    private final List<ServerHeader> headerEntries;
    @SerializedName("footer")
    private final List<ServerEntry> footerEntries;

    public PauseMenuData(@NotNull List<ServerEntry> mainEntries,
                                @NotNull List<ServerHeader> headerEntries,
                                @NotNull List<ServerEntry> footerEntries) {
        // The lists are stored as given, not copied, so later changes by the caller show through
        // the getters.
        this.mainEntries = mainEntries;
        this.headerEntries = headerEntries;
        this.footerEntries = footerEntries;
    }

    @NotNull
    public List<ServerEntry> getMainEntries() {
        return this.mainEntries;
    }

    @NotNull
    public List<ServerHeader> getHeaderEntries() {
        return this.headerEntries;
    }

    @NotNull
    public List<ServerEntry> getFooterEntries() {
        return this.footerEntries;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_PAUSE_SCREEN_SELECTIONS;
    }
}
