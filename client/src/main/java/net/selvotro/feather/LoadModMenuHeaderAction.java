/*
 * Action payload that carries the chosen mod-menu header entries under the JSON name "header" and
 * is tagged LOAD_MOD_MENU_HEADER. The list is stored and returned as given.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LoadModMenuHeaderAction implements ActionProvider {

    @SerializedName("header")
    private final List<HeaderSelection> header;

    public LoadModMenuHeaderAction(List<HeaderSelection> header) {
        this.header = header;
    }

    public List<HeaderSelection> getHeader() {
        return header;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_MOD_MENU_HEADER;
    }
}
