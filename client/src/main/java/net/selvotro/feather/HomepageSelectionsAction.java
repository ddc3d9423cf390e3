/*
 * Message payload that Gson serialises as two lists, "main" and "header", and that identifies
 * itself as a LOAD_HOMEPAGE_SELECTIONS action through getAction. The lists are stored by reference
 * and returned as given.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HomepageSelectionsAction implements ActionProvider {
   @SerializedName("main")
   private final List<MainSelection> main;
   @SerializedName("header")
   private final List<HeaderSelection> header;

   public HomepageSelectionsAction(@NotNull List<MainSelection> main, @NotNull List<HeaderSelection> header) {
      this.main = main;
      this.header = header;
   }

   public @NotNull List<MainSelection> getMain() {
      return this.main;
   }

   public @NotNull List<HeaderSelection> getHeader() {
      return this.header;
   }

   @NotNull
   @Override
   public MessageType getAction() {
      return MessageType.LOAD_HOMEPAGE_SELECTIONS;
   }
}
