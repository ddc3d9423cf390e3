/*
 * Holds a named chat command bound to a key combination, with Gson field names for serialization.
 * Running the macro sends the command text through ChatSender2.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class Macro {
    @SerializedName("name")
    @NotNull
    private String name;

    @SerializedName("command")
    @NotNull
    private String command;

    @SerializedName("key")
    @NotNull
    private KeyCombo key;

    public Macro(@NotNull String name, @NotNull String command, @NotNull KeyCombo key) {
        this.name = name;
        this.command = command;
        this.key = key;
    }

    public void run() {
        ChatSender2.sendMessage(this.command);
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    /**
     * Equality and hashing use only the name, so renaming a macro stored in a hash set or map key
     * changes its hash and the collection can no longer find it.
     */
    public void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getCommand() {
        return this.command;
    }

    public void setCommand(@NotNull String command) {
        this.command = command;
    }

    @NotNull
    public KeyCombo getKey() {
        return this.key;
    }

    public void setKey(@NotNull KeyCombo key) {
        this.key = key;
    }

    /**
     * Two macros with the same name but different commands or keys count as equal, so a set keeps
     * only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Macro macro = (Macro)o;
        return this.name.equals(macro.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name);
    }
}
