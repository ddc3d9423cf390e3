/*
 * Holds one Gson-serialized macro made of a name, a chat command and a key combination; execute
 * passes the command to ChatCommandSender.sendMessage. Identity is the name alone.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class AutoTextMacro {
    @SerializedName("name")
    @NotNull
    private String name;

    @SerializedName("command")
    @NotNull
    private String command;

    @SerializedName("key")
    @NotNull
    private KeyCombination key;

    public AutoTextMacro(@NotNull String name, @NotNull String command, @NotNull KeyCombination key) {
        this.name = name;
        this.command = command;
        this.key = key;
    }

    public void execute() {
        ChatCommandSender.sendMessage(command);
    }

    @NotNull
    public String getName() {
        return this.name;
    }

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
    public KeyCombination getKey() {
        return this.key;
    }

    public void setKey(@NotNull KeyCombination key) {
        this.key = key;
    }

    /**
     * Two macros with the same name are equal whatever their command or key, so a set keeps one
     * per name. AutoTextModule.addMacro removes before adding so that a new entry replaces the old
     * one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        AutoTextMacro other = (AutoTextMacro) o;
        return this.name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name);
    }
}
