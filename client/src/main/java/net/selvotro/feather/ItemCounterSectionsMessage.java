/*
 * Frontend message that carries the item counter colour sections under the JSON key "sections". It
 * reports LOAD_ITEM_COUNTER_SETTINGS as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ItemCounterSectionsMessage implements ActionProvider {

    @SerializedName("sections")
    private final List<ColorEntry> sections;

    public ItemCounterSectionsMessage(List<ColorEntry> sections) {
        this.sections = sections;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.LOAD_ITEM_COUNTER_SETTINGS;
    }
}
