/*
 * Folder-list entry that stands for the parent folder: it is built like a normal folder entry, but
 * its label is "Back to " plus the inherited name and it draws a fixed back texture sized 25 by
 * 19.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import net.minecraft.class_2960;

public class PackBackEntry extends FolderListEntry {
   private static final class_2960 backIcon = Identifiers.wishId("textures/gui/packorganizer/back.png");
   private static final int ICON_WIDTH = 25;
   private static final int ENTRY_PADDING = 19;

   public PackBackEntry(PackSearchList parent, ListPopulator populator, Path parentFolder, int folders, int packs) {
      super(parent, populator, parentFolder, folders, packs);
   }

   @Override
   protected String getName() {
      return "Back to " + super.getName();
   }

   @Override
   protected class_2960 getIcon() {
      return backIcon;
   }

   @Override
   protected int getIconWidth() {
      return 25;
   }

   @Override
   protected int getIconHeight() {
      return 19;
   }
}
