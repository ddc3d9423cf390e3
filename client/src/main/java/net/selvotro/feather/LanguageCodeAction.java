/*
 * Gson-serialized action that carries a language code under the JSON key "code", and its action
 * type is always SET_LANG_CODE.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class LanguageCodeAction implements ActionProvider {
	@SerializedName("code")
	private final String code;

	public LanguageCodeAction(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	@Override
	@NotNull
	public MessageType getAction() {
		return MessageType.SET_LANG_CODE;
	}
}
