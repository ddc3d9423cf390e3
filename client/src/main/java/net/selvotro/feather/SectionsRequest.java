package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Object encapsulating a sections request.
 */
public class SectionsRequest implements ActionProvider {

    /**
     * A mapping of section IDs to whether they should be loaded or unloaded.
     */
    @SerializedName("sections")
    @NotNull
    private final Map<String, Boolean> sections;

    /**
     * Constructs a new sections request with the given sections.
     *
     * @param sections The sections to load
     */
    public SectionsRequest(@NotNull Map<String, Boolean> sections) {
        // The map is stored as given, so later changes by the caller show up in this request.
        this.sections = sections;
    }

    /**
     * Returns the sections that should be loaded or unloaded.
     *
     * @return The new sections
     */
    public Map<String, Boolean> getSections() {
        return this.sections;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        // Always sent as LOAD_VISIBLE_SECTIONS, whether its entries load (true) or unload (false).
        return MessageType.LOAD_VISIBLE_SECTIONS;
    }
}
