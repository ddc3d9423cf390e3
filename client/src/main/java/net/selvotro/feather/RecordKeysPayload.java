/*
 * A Gson-serialized message with a single ignoreConflicts flag stored under that same key; its
 * action is always RECORD_KEYS.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class RecordKeysPayload implements ActionProvider {
   @SerializedName("ignoreConflicts")
   private final boolean ignoreConflicts;

   public boolean isIgnoreConflicts() {
      return this.ignoreConflicts;
   }

   public RecordKeysPayload(boolean ignoreConflicts) {
      this.ignoreConflicts = ignoreConflicts;
   }

   @NotNull
   @Override
   public MessageType getAction() {
      return MessageType.RECORD_KEYS;
   }
}
