/*
 * Gson-serialized payload that carries one OnlineStatus under the JSON key status and reports
 * itself as the SET_STATUS action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SetStatusPayload implements ActionProvider {

  @SerializedName(value = "status")
  @NotNull
  private final OnlineStatus status;

  public SetStatusPayload(@NotNull OnlineStatus status) {
    this.status = status;
  }

  @Override
  @NotNull
  public MessageType getAction() {
    return MessageType.SET_STATUS;
  }
}
