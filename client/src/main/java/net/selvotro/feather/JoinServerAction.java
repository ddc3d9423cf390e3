/*
 * Immutable action payload that carries a server address and is tagged JOIN_SERVER. Gson reads and
 * writes the address under the JSON key "address".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class JoinServerAction implements ActionProvider {

    @SerializedName("address")
    private final String address;

    @NotNull
    @Override
    public net.selvotro.feather.MessageType getAction() {
        return net.selvotro.feather.MessageType.JOIN_SERVER;
    }

    public JoinServerAction(final String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }
}
