/*
 * Gson-serializable holder for an int array under "envelopes" whose action type is always
 * MessageType.THEME_HELLO.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class EnvelopeSet implements ActionProvider {
    @SerializedName("envelopes")
    private final int[] envelopes;

    public EnvelopeSet(int[] envelopes) {
        this.envelopes = envelopes;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.THEME_HELLO;
    }
}
