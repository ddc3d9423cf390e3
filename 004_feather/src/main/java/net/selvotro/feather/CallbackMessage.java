/*
 * Holds one non-null message string, serialized by Gson under the key "msg", and always reports
 * its message type as CALLBACK.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class CallbackMessage implements ConfigEntry {

	@NotNull
	@SerializedName("msg")
	private final String message;

	public CallbackMessage(@NotNull String message) {
		this.message = message;
	}

	@NotNull
	public String getMessage() {
		return this.message;
	}

	@Override
	@NotNull
	public MessageType getMessageType() {
		return MessageType.CALLBACK;
	}
}
