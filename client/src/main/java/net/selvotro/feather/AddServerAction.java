/*
 * Carries a server name and address as a message payload whose action type is always
 * ADD_SERVER_TO_LIST; Gson reads and writes the two fields under the keys "name" and "address".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class AddServerAction implements ActionProvider {

    @SerializedName("name")
    private final String name;

    @SerializedName("address")
    private final String address;

    /**
     * Neither argument is checked, so null values are kept as given.
     */
    public AddServerAction(String name, String address) {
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
    public @NotNull MessageType getAction() {
        return MessageType.ADD_SERVER_TO_LIST;
    }
}
