/*
 * Serializes a language code under "code" with the SET_LANG_CODE action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SetLanguageMessage implements ActionProvider {

    @SerializedName("code")
    private final String code;

    public SetLanguageMessage(String code) {
        // The code is stored without any validation.
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.SET_LANG_CODE;
    }
}
