package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This call type is used to configure the sections of the item counter.
 */
public class ItemCounterSettings implements ActionProvider {
    /**
     * Gson reads the sections from the JSON key "sections".
     */
    @SerializedName("sections")
    private final List<CounterSettings> sections;

    public ItemCounterSettings(List<CounterSettings> sections) {
        this.sections = sections;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        // A fixed type, so every instance is handled as LOAD_ITEM_COUNTER_SETTINGS.
        return MessageType.LOAD_ITEM_COUNTER_SETTINGS;
    }
}
