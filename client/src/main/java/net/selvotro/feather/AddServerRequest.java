/*
 * Message payload asking to add a server to a list. Gson writes name and address under those same
 * JSON keys, and getAction tags the message ADD_SERVER_TO_LIST.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class AddServerRequest implements ActionProvider {
    @SerializedName("name")
    private final String name;
    @SerializedName("address")
    private final String address;

    public AddServerRequest(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    public String getName() {
        return this.name;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.ADD_SERVER_TO_LIST;
    }
}
