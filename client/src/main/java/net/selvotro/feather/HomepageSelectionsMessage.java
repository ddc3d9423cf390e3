/*
 * Sends two selection lists, under the JSON keys "main" and "header", and reports the
 * LOAD_HOMEPAGE_SELECTIONS message type through ActionProvider.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Message carrying the homepage's main and header selections.
 */
public class HomepageSelectionsMessage implements ActionProvider {

    @SerializedName("main")
    private final List<MainSelection> mainSelections;

    @SerializedName("header")
    private final List<HeaderSelection> headerSelections;

    /**
     * Both lists are kept as the same references passed in, so the caller's later edits show up in
     * the message.
     */
    public HomepageSelectionsMessage(@NotNull List<MainSelection> mainSelections, @NotNull List<HeaderSelection> headerSelections) {
        this.mainSelections = mainSelections;
        this.headerSelections = headerSelections;
    }

    @NotNull
    public List<MainSelection> getMainSelections() {
        return this.mainSelections;
    }

    @NotNull
    public List<HeaderSelection> getHeaderSelections() {
        return this.headerSelections;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_HOMEPAGE_SELECTIONS;
    }
}
