/*
 * Action message asking for a presence status change: it carries the PresenceStatus under the JSON
 * key "status" and reports CHANGE_STATUS_STATE as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class StatusChangeMessage implements ActionProvider {

  @SerializedName(value = "status")
  @NotNull
  private final PresenceStatus status;

  public StatusChangeMessage(@NotNull PresenceStatus status) {
    this.status = status;
  }

  @Override
  @NotNull
  public MessageType getAction() {
    return MessageType.CHANGE_STATUS_STATE;
  }

  @NotNull
  public PresenceStatus getStatus() {
    return this.status;
  }
}
