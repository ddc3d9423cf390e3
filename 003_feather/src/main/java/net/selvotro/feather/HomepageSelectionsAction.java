package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The lists are serialized under "main" and "header" and kept as given.
 */
public class HomepageSelectionsAction implements ActionProvider {
   @SerializedName("main")
   private final List<MainMenuEntry> main;
   @SerializedName("header")
   private final List<Category> header;

   /**
    * Both lists are annotated non-null, but the constructor does not check them.
    */
   public HomepageSelectionsAction(@NotNull List<MainMenuEntry> main, @NotNull List<Category> header) {
      this.main = main;
      this.header = header;
   }

   public @NotNull List<MainMenuEntry> getMain() {
      return this.main;
   }

   public @NotNull List<Category> getHeader() {
      return this.header;
   }

   @NotNull
   @Override
   public MessageType getAction() {
      // Always LOAD_HOMEPAGE_SELECTIONS.
      return MessageType.LOAD_HOMEPAGE_SELECTIONS;
   }
}
