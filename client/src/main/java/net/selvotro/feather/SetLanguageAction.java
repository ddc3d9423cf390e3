/*
 * Wraps one language code as an action value, exposing it through a getter while the reported
 * action type stays fixed.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Serialized as a single "code" field and tagged SET_LANG_CODE.
 */
public class SetLanguageAction implements ActionProvider {

    @SerializedName("code")
    private final String languageCode;

    /**
     * No null or format check is made, so any string, including null, is stored as given.
     */
    public SetLanguageAction(String languageCode) {

        this.languageCode = languageCode;
    }

    public String getCode() {

        return this.languageCode;
    }

    @NotNull
    @Override
    public MessageType getAction() {

        // Constant for every instance, whatever code it holds.
        return MessageType.SET_LANG_CODE;
    }
}
