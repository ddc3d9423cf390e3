/*
 * Holds one chat macro: a name, the text to send and the key binding that triggers it, with Gson
 * field names for the JSON file. execute hands the text to ChatUtil.sendChat.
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
  private KeyBinding key;

  public Macro(@NotNull String name, @NotNull String command, @NotNull KeyBinding key) {
    this.name = name;
    this.command = command;
    this.key = key;
  }

  public void execute() {
    ChatUtil.sendChat(this.command);
  }

  @NotNull
  public String getName() {
    return name;
  }

  public void setName(@NotNull String name) {
    this.name = name;
  }

  @NotNull
  public String getCommand() {
    return command;
  }

  public void setCommand(@NotNull String command) {
    this.command = command;
  }

  @NotNull
  public KeyBinding getKey() {
    return key;
  }

  public void setKey(@NotNull KeyBinding key) {
    this.key = key;
  }

  /**
   * Equality and hash use the name only, so a set holds one macro per name. Renaming a macro
   * already in a hash set leaves it filed under its old hash until the set is rebuilt.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Macro macro = (Macro) o;
    return this.name.equals(macro.name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.name);
  }
}
