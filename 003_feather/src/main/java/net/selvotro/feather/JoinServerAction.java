/*
 * Carries a server address as an action whose call type is JOIN_SERVER; Gson reads and writes the
 * address under the key "address".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class JoinServerAction implements Action {

    @SerializedName("address")
    private final String address;

    @Override
    @NotNull
    public ActionType getCallType() {
        return ActionType.JOIN_SERVER;
    }

    public JoinServerAction(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

}
