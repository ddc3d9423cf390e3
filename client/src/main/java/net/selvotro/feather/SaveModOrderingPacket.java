package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Message that carries the mod ordering. Gson writes it under the key "ordering".
 */
public class SaveModOrderingPacket implements ActionProvider {

    @SerializedName("ordering")
    @NotNull
    private final List<String> ordering;

    /**
     * Constructs a new save mod ordering packet with the specified ordering.
     *
     * @param ordering the list of mod identifiers in their desired order
     */
    public SaveModOrderingPacket(@NotNull List<String> ordering) {
        // The caller's list is kept as it is, so later changes to that list appear in the packet.
        this.ordering = ordering;
    }

    /**
     * Returns the list of mod identifiers in their desired order.
     *
     * @return the ordered list of mod identifiers
     */
    @NotNull
    public List<String> getOrdering() {
        return ordering;
    }

    /**
     * Returns the message type for this packet.
     *
     * @return {@link MessageType#SAVE_MOD_ORDERING}
     */
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SAVE_MOD_ORDERING;
    }

}
